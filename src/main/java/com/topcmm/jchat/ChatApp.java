/*
 * Keeps the chat server's process-wide state in static fields. Some settings are plain mutable
 * fields read and written directly. Most shared objects are created once when the class loads. The
 * configuration, the configuration file and the database pool are set later through setters and
 * read as null until then. Super-admins are kept in a concurrent map keyed by lower-cased name, so
 * lookups ignore case. The static block fills the table of database mode names once.
 */
package com.topcmm.jchat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AccessFilter;
import unnamed.ApiAccess;
import unnamed.Attributes;
import unnamed.ConfigFile;
import unnamed.Connection;
import unnamed.DatabasePool;
import unnamed.GroupManager;
import unnamed.GroupStore;
import unnamed.PageCache;
import unnamed.ReactorService;
import unnamed.UserEntry;

import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.StringCodec;

/**
 * Static facade of the chat server: application-wide settings and the shared objects every part
 * reaches through it.
 */
public final class ChatApp {

	public static final String separator = File.separator;

	public static final StringCodec stringCodec = new StringCodec();

	/*--- 3 = traffic lines are not written */
	public static int logLevel = 1;

	/**
	 * ServerRuntime.getMode and setMode read and write this field directly, so every runtime sees
	 * the same value.
	 */
	public static int mode = 1;

	/*--- seconds */
	public static int pingTimeout = 90;

	public static long timeOffset = 0;

	public static String geoIpFileName = "ip-to-country.csv";

	public static final PageCache dateFormat = new PageCache();

	/**
	 * Holds the ID of the default time zone as it was when the class loaded.
	 */
	public static String timeFormat = TimeZone.getDefault().getID();

	/*--- database mode number (as text) -> name */
	public static final Map dbModeNames = new HashMap();

	public static ReactorService gateway;

	private static final GroupManager groupManager = new GroupManager();
	private static final Attributes attributes = new Attributes();
	private static final AccessFilter accessFilter = new AccessFilter();
	private static final ApiAccess adminConfig = new ApiAccess();
	private static final ServerRuntime runtime = new ServerRuntime();
	private static final GroupStore groupStore = new GroupStore();
	/*--- super-admins by lower-cased name */
	private static final ConcurrentHashMap superAdmins = new ConcurrentHashMap();

	/**
	 * These three are volatile, so a value set on one thread is seen by readers on other threads
	 * without locking, and each setter just replaces the reference.
	 */
	private static volatile ServerConfig config;
	private static volatile ConfigFile configProvider;
	private static volatile DatabasePool database;

	static {
		// The keys are strings, so lookups must pass text such as "1", not an Integer.
		dbModeNames.put("0", "NONE");
		dbModeNames.put("1", "mysql");
		dbModeNames.put("2", "oracle");
		dbModeNames.put("3", "common");
		dbModeNames.put("4", "URL");
		dbModeNames.put("5", "odbc");
	}

	private ChatApp() {
	}

	public static GroupManager getGroupManager() {
		return groupManager;
	}

	public static ServerConfig getConfig() {
		return config;
	}

	public static void setConfig(final ServerConfig c) {
		config = c;
	}

	public static ConfigFile getConfigProvider() {
		return configProvider;
	}

	public static void setConfigProvider(final ConfigFile c) {
		configProvider = c;
	}

	public static Attributes getAttributes() {
		return attributes;
	}

	public static LogHub getLogDispatcher() {
		return LogHub.getInstance();
	}

	public static AccessFilter getAccessFilter() {
		return accessFilter;
	}

	public static ApiAccess getAdminConfig() {
		return adminConfig;
	}

	public static ServerRuntime getRuntime() {
		return runtime;
	}

	public static DatabasePool getDatabase() {
		return database;
	}

	public static void setDatabase(final DatabasePool pool) {
		database = pool;
	}

	public static GroupStore getGroupStore() {
		return groupStore;
	}

	public static boolean isSuperAdmin(final String name) {
		// name must not be null, and it is lower-cased with the default locale, the same way
		// addSuperAdmin builds its keys.
		return superAdmins.containsKey(name.toLowerCase());
	}

	/**
	 * Adds a super-admin; a later entry with the same name in any case replaces the earlier.
	 */
	public static void addSuperAdmin(final UserEntry user) {
		superAdmins.put(user.getName().toLowerCase(), user);
	}

	/**
	 * Only the local host and the configured host may open a main connection.
	 */
	public static boolean isValidConnection(final Connection c) {
		final String address = c.getAddress();
		// The configured host is matched as a substring of the address, not by equality, and
		// setConfig must have run first, or getConfig returns null and this throws
		// NullPointerException.
		return address.equals("127.0.0.1") || address.indexOf(getConfig().getHost()) >= 0;
	}
}
