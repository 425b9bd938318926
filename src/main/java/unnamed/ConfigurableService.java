/*
 * Holds the connection settings of one database pool: alias, driver, URL, account, the user-table
 * and column names used for logins, and the Proxool tuning keys. A subclass's applyParams reads
 * its element through the setters, applyConfig and setPoolConfig. The getters then hand every
 * value out as text for building the pool. Pool keys start at fixed defaults that only attributes
 * with matching names replace.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of one Proxool pool: alias, driver, URL, account, user-table names and pool keys.
 * Subclasses read them from one element of the settings tree that getParams() holds.
 */
public abstract class ConfigurableService {

	/**
	 * The settings source given by the subclass; it is reachable only through getParams.
	 */
	private final RequestParams params;

	/**
	 * Null until setPoolName; ChatServer sets it to server- followed by a random UUID.
	 */
	private String alias;

	/**
	 * driverClass and driverUrl stay null until a subclass sets them.
	 */
	private String driverClass;

	private String driverUrl;

	/**
	 * The account, table and column names start as "" rather than null.
	 */
	private String user = "";

	private String password = "";

	private String userTable = "";

	private String usernameField = "";

	private String passwordField = "";

	/**
	 * False unless applyConfig finds an md5 element whose text is on in any letter case.
	 */
	private boolean md5 = false;

	/**
	 * Proxool keys with their default values; an attribute of the same name overrides one.
	 */
	private final Map poolSettings = new LinkedHashMap();

	protected ConfigurableService(RequestParams params) {
		this.params = params;
		// All values are text, as they would come from settings attributes, and the getters return
		// them unparsed; the LinkedHashMap keeps this key order when iterated.
		poolSettings.put("house-keeping-sleep-time", "30000");
		poolSettings.put("house-keeping-test-sql", "");
		poolSettings.put("maximum-connection-count", "15");
		poolSettings.put("minimum-connection-count", "0");
		poolSettings.put("maximum-connection-lifetime", "14400000");
		poolSettings.put("simultaneous-build-throttle", "10");
		poolSettings.put("recently-started-threshold", "60000");
		poolSettings.put("overload-without-refusal-lifetime", "60000");
		poolSettings.put("maximum-active-time", "300000");
		poolSettings.put("verbose", "false");
		poolSettings.put("trace", "false");
		poolSettings.put("fatal-sql-exception", "");
		poolSettings.put("prototype-count", "0");
	}

	protected final RequestParams getParams() {
		return params;
	}

	/** Reads the pool settings from the given element. */
	public abstract void applyParams(MessageParams config);

	/** The element these settings come from. */
	public abstract MessageParams getSettings();

	/** Stores the tried element once its pool has started. */
	public abstract boolean saveSettings(MessageParams config);

	/**
	 * Reads the optional user-table, username-field, password-field and md5 (On/Off) elements.
	 */
	protected final void applyConfig(MessageParams config) {
		// Each element is optional and an absent one keeps the current value, so two calls with
		// different elements combine their values.
		if (config.getChild("user-table") != null)
			userTable = config.getChild("user-table").getValue();
		if (config.getChild("username-field") != null)
			usernameField = config.getChild("username-field").getValue();
		if (config.getChild("password-field") != null)
			passwordField = config.getChild("password-field").getValue();
		// Any other text, such as yes, turns md5 off.
		if (config.getChild("md5") != null)
			md5 = config.getChild("md5").getValue().equalsIgnoreCase("on");
	}

	public final void setPoolName(String alias) {
		this.alias = alias;
	}

	public final void setUser(String user) {
		this.user = user;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final void setDriver(String driverClass) {
		this.driverClass = driverClass;
	}

	public final void setUrl(String driverUrl) {
		this.driverUrl = driverUrl;
	}

	/**
	 * Attributes named like a Proxool key replace its value; a null element keeps them all.
	 */
	public final void setPoolConfig(MessageParams pool) {
		if (pool == null)
			return;
		Iterator it = pool.getParams().iterator();
		while (it.hasNext()) {
			MessageParam attr = (MessageParam) it.next();
			// Unknown attribute names are ignored, so only the keys put in the constructor ever
			// exist; maximum-connection-count="30" replaces 15, while size="30" is dropped.
			if (poolSettings.containsKey(attr.getName()))
				poolSettings.put(attr.getName(), attr.getValue());
		}
	}

	public final String getAlias() {
		return alias;
	}

	public final String getDriverClass() {
		return driverClass;
	}

	public final String getDriverUrl() {
		return driverUrl;
	}

	public final String getUser() {
		return user;
	}

	public final String getPassword() {
		return password;
	}

	public final String getUserTable() {
		return userTable;
	}

	public final String getUsernameField() {
		return usernameField;
	}

	public final String getPasswordField() {
		return passwordField;
	}

	public final boolean isMd5() {
		return md5;
	}

	/**
	 * Each pool getter returns the current text, which is the constructor default unless
	 * setPoolConfig replaced it.
	 */
	public final String getHouseKeepingSleepTime() {
		return (String) poolSettings.get("house-keeping-sleep-time");
	}

	public final String getHouseKeepingTestSql() {
		return (String) poolSettings.get("house-keeping-test-sql");
	}

	public final String getMaximumConnectionCount() {
		return (String) poolSettings.get("maximum-connection-count");
	}

	public final String getMinimumConnectionCount() {
		return (String) poolSettings.get("minimum-connection-count");
	}

	public final String getMaximumConnectionLifetime() {
		return (String) poolSettings.get("maximum-connection-lifetime");
	}

	public final String getSimultaneousBuildThrottle() {
		return (String) poolSettings.get("simultaneous-build-throttle");
	}

	public final String getRecentlyStartedThreshold() {
		return (String) poolSettings.get("recently-started-threshold");
	}

	public final String getOverloadWithoutRefusalLifetime() {
		return (String) poolSettings.get("overload-without-refusal-lifetime");
	}

	public final String getMaximumActiveTime() {
		return (String) poolSettings.get("maximum-active-time");
	}

	public final String getVerbose() {
		return (String) poolSettings.get("verbose");
	}

	public final String getTrace() {
		return (String) poolSettings.get("trace");
	}

	public final String getFatalSqlException() {
		return (String) poolSettings.get("fatal-sql-exception");
	}

	public final String getPrototypeCount() {
		return (String) poolSettings.get("prototype-count");
	}
}
