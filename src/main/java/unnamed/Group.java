/*
 * Holds one chat group's runtime state: settings read from its conf/groups file, online sites,
 * conversations, contacts, admins, reserved names and released name keys. The per-name maps
 * (sites, admins, site locks, closers, contacts) are keyed by the lower-cased name, so their
 * lookups ignore case, while reserved names, pair keys and history ids are matched exactly. Shared
 * state sits in concurrent maps and volatile fields, and the methods here take no lock of their
 * own; getLock hands out one monitor for callers that must group several steps. The constructor
 * passes this group to its helpers, which read its settings back through the getters.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A chat group: its settings (conf/groups/&lt;name&gt;.xml), online sites, conversations, admins,
 * data manager and log. Names of sites and admins are matched without case.
 */
public class Group {

	/**
	 * One to 32 characters, none of them whitespace, comma or semicolon; with validate the whole
	 * text must match, so "ann" passes and "ann smith" or "a;b" fail.
	 */
	private static final Pattern USER_NAME_PATTERN = Pattern.compile("[^\\s,;]{1,32}");
	/**
	 * One to 32 non-whitespace characters, matched as a whole by validate.
	 */
	private static final Pattern PASSWORD_PATTERN = Pattern.compile("\\S{1,32}");

	private final String id;
	private final String name;
	/*--- load time, 0 while not loaded */
	public long startTime = 0L;

	/**
	 * Path built once from the lower-cased name, so a group named "Sales" reads
	 * conf/groups/sales.xml.
	 */
	private final ConfigFile configStore;
	private final DataStore dataManager;
	private final LanguageBundle translator = new LanguageBundle(new BaseAccessControl());
	private final ColorConfiguration colorConfiguration = new ColorConfiguration(new BaseAccessControl());
	private final LogHelper logHelper;
	private final LicenseManager licenseManager;
	private final HandlerRegistry predefinedFriends = new HandlerRegistry();
	private final GroupStatistics statistics;
	private final StatusRecorder recorder;
	private final StatusPolicy statusPolicy = new StatusPolicy();
	private final SessionInfo sessionInfo;
	private final ServerDispatcher outbox;
	/**
	 * Plain monitor returned by getLock; nothing in this class synchronizes on it.
	 */
	private final Object lock = new Object();

	// settings
	private volatile int maxConnections = 0;
	private volatile String siteKey = "";
	private volatile Attributes attributes;
	private volatile ReactorService gateway;
	private volatile DateFormatter dateFormatter;
	private volatile boolean duplicateNameCheck = false;
	private volatile String mediaServerUri = "";
	private volatile Logger logger;
	private final LogSettings groupLogSettings = new LogSettings();
	private final LogSettings messageLogSettings = new LogSettings();
	private final AudioVideoSettings audioVideo = new AudioVideoSettings();
	/**
	 * Replaced as a whole object by setFileTransfer, so a reader that takes one reference sees one
	 * consistent set of values.
	 */
	private volatile FileTransferSettings fileTransfer = new FileTransferSettings(false, "", "", 0, "0", "*");
	private final IntegratedSettings integratedSettings = new IntegratedSettings();
	private final ApiAccess queryApi = new ApiAccess();
	private final ApiAccess pushApi = new ApiAccess();
	private final ToggleState historySettings = new ToggleState();
	private final WordFilter wordFilter = new WordFilter();
	private final FlashSettings flashSettings = new FlashSettings();
	/**
	 * Backed by a ConcurrentHashMap, so adds and lookups may run on several threads at once and
	 * null names are rejected.
	 */
	private final Set reservedNames = Collections.newSetFromMap(new ConcurrentHashMap());
	/**
	 * Counter that restarts at zero on reset; count increments first, so the first call after
	 * reset returns 1, and the atomic increment gives concurrent callers distinct values.
	 */
	private final ProgressSource stanzaFilter = new ProgressSource() {
		private final AtomicInteger counter = new AtomicInteger(0);

		public void reset() {
			counter.set(0);
		}

		public int count() {
			return counter.incrementAndGet();
		}
	};

	// authentication
	private volatile String authUrl = "";
	/**
	 * Charset for getMethodKey; a name the JVM does not support makes getMethodKey throw
	 * IllegalStateException.
	 */
	private volatile String authCharset = "UTF-8";
	/*--- 0 NONE, 1 mysql, 2 oracle, 3 common, 4 URL, 5 odbc */
	private volatile int dbType = 0;
	/*--- admins by lower-cased name */
	private final ConcurrentHashMap admins = new ConcurrentHashMap();
	/*--- released "name,level" keys */
	private final Set releasedKeys = Collections.newSetFromMap(new ConcurrentHashMap());

	// sites and conversations
	/*--- online sites by lower-cased name */
	private final ConcurrentHashMap sites = new ConcurrentHashMap();
	/**
	 * Lock objects keyed "lowername|key", created by getSiteLock and dropped by unregister.
	 */
	private final ConcurrentHashMap siteLocks = new ConcurrentHashMap();
	/**
	 * Closers keyed by lower-cased site name; getCloser removes an entry as it returns it.
	 */
	private final ConcurrentHashMap closers = new ConcurrentHashMap();
	/*--- conversations by pair key */
	private final ConcurrentHashMap pairs = new ConcurrentHashMap();
	/*--- lower-cased name -> names it talked with */
	private final ConcurrentHashMap contacts = new ConcurrentHashMap();

	// data and state
	private final ConcurrentHashMap historyMessages = new ConcurrentHashMap();
	/*--- statistic name -> Integer */
	private final ConcurrentHashMap clientStats = new ConcurrentHashMap();

	/**
	 * Sets id and name before creating the helpers, since each helper receives this group and the
	 * config path needs the name.
	 */
	public Group(final String id, final String name) {
		this.id = id;
		this.name = name;
		this.configStore = new ConfigFile("conf/groups/" + name.toLowerCase() + ".xml");
		this.dataManager = new DataStore(this);
		this.logHelper = new LogHelper(this);
		this.licenseManager = new LicenseManager(this);
		this.statistics = new GroupStatistics(this);
		this.recorder = new StatusRecorder(this);
		this.sessionInfo = new SessionInfo(this);
		this.outbox = new ServerDispatcher(this);
	}

	// #region Config

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final ConfigFile getConfigStore() {
		return configStore;
	}

	/**
	 * 0 = no limit.
	 */
	public final int getMaxConnections() {
		return maxConnections;
	}

	public final void setMaxConnections(final int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public final String getSiteKey() {
		return siteKey;
	}

	public final void setSiteKey(final String siteKey) {
		this.siteKey = siteKey;
	}

	public final void setAttributes(final Attributes attributes) {
		this.attributes = attributes;
	}

	public final void setGateway(final ReactorService gateway) {
		this.gateway = gateway;
	}

	public final DateFormatter getDateFormatter() {
		return dateFormatter;
	}

	public final void setDateFormatter(final DateFormatter dateFormatter) {
		this.dateFormatter = dateFormatter;
	}

	public final void setDuplicateNameCheck(final boolean duplicateNameCheck) {
		this.duplicateNameCheck = duplicateNameCheck;
	}

	public final void setMediaServerUri(final String mediaServerUri) {
		this.mediaServerUri = mediaServerUri;
	}

	public final Logger getLogger() {
		return logger;
	}

	public final void setLogger(final Logger logger) {
		this.logger = logger;
	}

	public final LogSettings getGroupLogSettings() {
		return groupLogSettings;
	}

	public final LogSettings getMessageLogSettings() {
		return messageLogSettings;
	}

	public final AudioVideoSettings getAudioVideo() {
		return audioVideo;
	}

	public final FileTransferSettings getFileTransfer() {
		return fileTransfer;
	}

	public final void setFileTransfer(final FileTransferSettings fileTransfer) {
		this.fileTransfer = fileTransfer;
	}

	public final HandlerRegistry getPredefinedFriends() {
		return predefinedFriends;
	}

	public final IntegratedSettings getIntegratedSettings() {
		return integratedSettings;
	}

	public final ApiAccess getQueryApi() {
		return queryApi;
	}

	public final ApiAccess getPushApi() {
		return pushApi;
	}

	public final ToggleState getHistorySettings() {
		return historySettings;
	}

	public final ProgressSource getStanzaFilter() {
		return stanzaFilter;
	}

	public final WordFilter getWordFilter() {
		return wordFilter;
	}

	public final FlashSettings getFlashSettings() {
		return flashSettings;
	}

	public final LicenseManager getLicenseManager() {
		return licenseManager;
	}

	/**
	 * The connection limit of the licence; 0 or less = none.
	 */
	public final int getConnectionLimit() {
		return licenseManager.getLicense().getConnectionLimit();
	}

	/**
	 * File messages and uploads follow the file-transfer settings.
	 */
	public final Permission getTextPermission() {
		// Reads the volatile field once so the enabled flag and the extension list come from the
		// same settings object even if setFileTransfer runs meanwhile.
		final FileTransferSettings ft = fileTransfer;
		return new Permission(ft.isEnabled(), ft.getAcceptedExtensions());
	}

	/**
	 * Video messages follow the audio-video settings.
	 */
	public final Permission getVideoPermission() {
		return new Permission(audioVideo.isVideoEnabled(), "*");
	}

	public final boolean isRegistrationOpen() {
		return true;
	}

	public final Pattern getUserNamePattern() {
		return USER_NAME_PATTERN;
	}

	public final Pattern getPasswordPattern() {
		return PASSWORD_PATTERN;
	}

	/**
	 * True when the whole text matches; null text is never valid.
	 */
	public static boolean validate(final String text, final Pattern pattern) {
		// The null check short-circuits before the matcher; matches() needs the whole text to fit,
		// so a 33-character name fails USER_NAME_PATTERN even though its first 32 characters would
		// fit.
		return text != null && pattern.matcher(text).matches();
	}

	/**
	 * Exact match: callers pass the upper-cased form of reserved names.
	 */
	public final boolean isReserved(final String name) {
		return reservedNames.contains(name);
	}

	public final void addReservedName(final String name) {
		reservedNames.add(name);
	}

	public final void clearReservedNames() {
		reservedNames.clear();
	}

	// #endregion

	// #region Auth

	public final String getAuthUrl() {
		return authUrl;
	}

	public final void setAuthUrl(final String authUrl) {
		this.authUrl = authUrl;
	}

	public final String getAuthCharset() {
		return authCharset;
	}

	public final void setAuthCharset(final String authCharset) {
		this.authCharset = authCharset;
	}

	public final int getDbType() {
		return dbType;
	}

	public final void setDatabaseType(final int dbType) {
		this.dbType = dbType;
	}

	public final Group getAuthService() {
		return this;
	}

	/**
	 * The query an auth URL gets: "username=..&password=..", encoded in the auth charset.
	 */
	public final String getMethodKey(final String userName, final String key) {
		try {
			// URLEncoder uses form encoding, so spaces become "+" and "&" becomes "%26"; for
			// example ("a b", "x&y") gives "username=a+b&password=x%26y", and a password cannot
			// add a parameter.
			return "username=" + URLEncoder.encode(userName, authCharset) + "&password="
					+ URLEncoder.encode(key, authCharset);
		} catch (final UnsupportedEncodingException e) {
			// Turns the checked exception into an unchecked one; it arises only when authCharset
			// names a charset the JVM lacks.
			throw new IllegalStateException("unsupported auth charset " + authCharset, e);
		}
	}

	/**
	 * True when no site of that name is online, or the session is one of its sessions or a window
	 * of one of them.
	 */
	public final boolean authorize(final String userName, final ClientSession session) {
		final Site site = getSite(userName);
		if (site == null) {
			// No online site holds the name, so any session may take it.
			return true;
		}
		final Recipient[] sessions = site.getSessions();
		// Compares by identity, not equals: the very session object must be one of the site's
		// sessions.
		for (int i = 0; i < sessions.length; i++) {
			if (sessions[i] == session) {
				return true;
			}
		}
		// A paired connection passes when its channel belongs to the same Site object; a null
		// channel refuses.
		if (session instanceof PairedConnection) {
			final Recipient channel = ((PairedConnection) session).getChannel();
			return channel != null && channel.getSite() == site;
		}
		return false;
	}

	public final boolean hasUser(final String userName) {
		return findUser(userName) != null;
	}

	public final UserEntry findUser(final String userName) {
		// Lower-cases the name, so "Ann" and "ANN" find the same admin; a null name throws
		// NullPointerException.
		return (UserEntry) admins.get(userName.toLowerCase());
	}

	public final void addAdmin(final UserEntry user) {
		// Keyed by the lower-cased name, so a second admin differing only in case replaces the
		// first.
		admins.put(user.getName().toLowerCase(), user);
	}

	public final void clearAdmins() {
		admins.clear();
	}

	public final int getUserCount() {
		return admins.size();
	}

	public final boolean isAccountKnown(final String userName) {
		return predefinedFriends.isRegistered(userName);
	}

	public final void registerKey(final String key) {
		// Keys are expected in makeKey form; removeUser needs each key to contain a comma.
		releasedKeys.add(key);
	}

	public final void resetCache() {
		releasedKeys.clear();
	}

	/**
	 * Drops the released keys of that name, at every level.
	 */
	public final void removeUser(final String userName) {
		// The iterator of a concurrent-map-backed set allows remove and does not throw while other
		// threads add; with keys "ann,0", "ann,1" and "bob,0", removeUser("Ann") drops the first
		// two.
		final Iterator it = releasedKeys.iterator();
		while (it.hasNext()) {
			if (ownerName((String) it.next()).equalsIgnoreCase(userName)) {
				it.remove();
			}
		}
	}

	// #endregion

	// #region Sites

	public final void addSite(final String siteName, final Site site) {
		// Stored under the lower-cased name; a site already stored under that name is replaced.
		sites.put(siteName.toLowerCase(), site);
	}

	public final Site getSite(final String siteName) {
		return (Site) sites.get(siteName.toLowerCase());
	}

	public final Site[] getSites() {
		// Copies the current values into a new array, so later adds or removals do not change what
		// the caller holds.
		return (Site[]) sites.values().toArray(new Site[0]);
	}

	/**
	 * Sites in compareTo order; sites in state 4 only when showAll.
	 */
	public final ArrayList getSites(final boolean showAll) {
		final Site[] all = getSites();
		final ArrayList list = new ArrayList();
		for (int i = 0; i < all.length; i++) {
			// Filters before sorting, so sites in state 4 never reach the sort unless showAll is
			// set.
			if (showAll || all[i].getState() != 4) {
				list.add(all[i]);
			}
		}
		// Sorts by Site's natural order, so Site must be Comparable or this throws
		// ClassCastException.
		Collections.sort(list);
		return list;
	}

	public final int getSiteCount() {
		return sites.size();
	}

	public final void releaseName(final String siteName) {
		sites.remove(siteName.toLowerCase());
	}

	/**
	 * One lock object per name and key, kept until unregister.
	 */
	public final Object getSiteLock(final String siteName, final String key) {
		// For example ("Ann", "k1") gives the key "ann|k1", shared with ("ANN", "k1").
		final String lockKey = siteName.toLowerCase() + "|" + key;
		final Object newLock = new Object();
		// putIfAbsent settles a race: if two threads create locks at once only one is stored, and
		// both return that stored object, so they synchronize on the same monitor.
		final Object existing = siteLocks.putIfAbsent(lockKey, newLock);
		return existing == null ? newLock : existing;
	}

	public final void unregister(final String siteName, final String key) {
		siteLocks.remove(siteName.toLowerCase() + "|" + key);
	}

	/**
	 * Returns and removes the closer of that site; null when none is registered.
	 */
	public final SiteCloser getCloser(final String siteName) {
		return (SiteCloser) closers.remove(siteName.toLowerCase());
	}

	/**
	 * One entry per predefined friend.
	 */
	public final ChannelMember[] getMembers() {
		final ArrayList members = new ArrayList();
		// Walks the registry's current handlers; each is cast to PredefinedFriend, so any other
		// handler type there throws ClassCastException.
		final Iterator it = predefinedFriends.handlerIterator();
		while (it.hasNext()) {
			final String friend = ((PredefinedFriend) it.next()).getName();
			// The friend name serves both as the range key's first part, with the other two left
			// null, and as the member's display name.
			members.add(new ChannelMember(new RangeKey(friend, null, null), friend));
		}
		return (ChannelMember[]) members.toArray(new ChannelMember[0]);
	}

	public final void clearSessions() {
		// Clears only the online sites; site locks, closers, pairs and contacts stay until cleared
		// on their own.
		sites.clear();
	}

	// #endregion

	// #region Conversations

	/**
	 * Keeps the first pair stored under a key and returns the kept one.
	 */
	public final ChatPair addPair(final ChatPair pair) {
		// When two threads add pairs with the same key, only the first is stored; callers must use
		// the returned pair, not their argument.
		final ChatPair existing = (ChatPair) pairs.putIfAbsent(pair.getKey(), pair);
		return existing == null ? pair : existing;
	}

	public final ChatPair getPair(final String key) {
		return (ChatPair) pairs.get(key);
	}

	public final void unlink(final String key) {
		pairs.remove(key);
	}

	/**
	 * Adds other to the contacts of siteName.
	 */
	public final void link(final String siteName, final String other) {
		final String key = siteName.toLowerCase();
		// Creates the contact set on first use; if another thread stores one first, putIfAbsent
		// returns it and the new set is dropped, so both threads add to the same set.
		Set set = (Set) contacts.get(key);
		if (set == null) {
			final Set newSet = Collections.newSetFromMap(new ConcurrentHashMap());
			if ((set = (Set) contacts.putIfAbsent(key, newSet)) == null) {
				set = newSet;
			}
		}
		// The contact name is stored as passed, not lower-cased, so "Bob" and "bob" are two
		// entries.
		set.add(other);
	}

	public final void clearRooms() {
		pairs.clear();
	}

	public final void clearContacts() {
		contacts.clear();
	}

	// #endregion

	// #region Data and state

	public final DataStore getDataManager() {
		return dataManager;
	}

	public final void addHistoryMessage(final String messageId, final HistoryMessage message) {
		// A message under an id already present replaces the earlier one.
		historyMessages.put(messageId, message);
	}

	public final void clearHistoryMessages() {
		historyMessages.clear();
	}

	public final void clearMessages() {
		dataManager.clearDeferred();
	}

	public final Map getClientStats() {
		// Returns the live map, not a copy, so readers see later puts and the clear done by
		// clearStatistics.
		return clientStats;
	}

	public final GroupStatistics getStatistics() {
		return statistics;
	}

	public final void clearStatistics() {
		clientStats.clear();
	}

	public final StatusPolicy getStatusPolicy() {
		return statusPolicy;
	}

	public final StatusRecorder getRecorder() {
		return recorder;
	}

	public final LanguageBundle getTranslator() {
		return translator;
	}

	public final ColorConfiguration getColorConfiguration() {
		return colorConfiguration;
	}

	public final LogHelper getLogHelper() {
		return logHelper;
	}

	/**
	 * One line in the group log.
	 */
	public final void log(final String message) {
		// Stamps the entry with the time of this call and the group's current date formatter.
		getLogHelper().log(new GroupLogEntry(id, name, System.currentTimeMillis(), message,
				getDateFormatter()));
	}

	public final Object getLock() {
		return lock;
	}

	public final ServerDispatcher getOutbox() {
		return outbox;
	}

	public final SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	/**
	 * No automatic replies are configured.
	 */
	public final MessageParams getAutoReply(final String siteName) {
		// Always null, whatever the site name.
		return null;
	}

	// #endregion

	// #region Statics

	/**
	 * "name,level" with the name lower-cased.
	 */
	public static String makeKey(final String name, final int level) {
		// For example makeKey("Ann", 5) gives "ann,5".
		return name.toLowerCase() + "," + level;
	}

	/**
	 * The text before the last comma of a makeKey key.
	 */
	public static String ownerName(final String key) {
		// Cuts at the last comma, so "ann,5" gives "ann"; a key with no comma makes substring
		// throw.
		return key.substring(0, key.lastIndexOf(','));
	}

	/**
	 * Levels 0, 1 and 5 stay; others become 0.
	 */
	public static int normalizeLevel(final int level) {
		// For example 3 becomes 0, while 5 stays 5.
		return (level == 0 || level == 1 || level == 5) ? level : 0;
	}

	/**
	 * 1 for guests (level 1), 0 for everyone else.
	 */
	public static int toLevelGroup(final int level) {
		return level == 1 ? 1 : 0;
	}

	// #endregion
}
