/*
 * Keeps the running chat groups in a map keyed by lower-cased name and drives their lifecycle.
 * start creates and loads the default group and exits the process if anything fails. loadGroup
 * reads the group's stored configuration section by section into the group's settings, sets up its
 * database pool, users, filters, modules and APIs, and saves the configuration back. It then
 * restores history, builds a desktop client package and only then registers the group. stopGroup
 * tears that state down and removes the entry, and stopAll applies it to every registered group.
 */
package unnamed;

import java.io.File;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.topcmm.core.util.FileUtil;
import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

public class GroupManager {
	protected static final Logger LOG = Logger.getLogger(GroupManager.class);
	/**
	 * Group name lower-cased to Group, so "Sales" and "sales" share one entry; loadGroup,
	 * stopGroup and getGroup all lower-case before touching it.
	 */
	private ConcurrentHashMap groups;

	public GroupManager() {
		this.groups = new ConcurrentHashMap();
	}

	/**
	 * Prints a warning naming the group to standard output, but the logged event carries only the
	 * generic text at level 0.
	 */
	protected void warnAudioVideoLicense(final Group group) {
		final String msg = "You don't have the audio-video module license to set audio-video to \"On\" --  "
				+ group.getName();
		System.out.println("Warning: " + msg);
		final LogHub logger = LogHub.getInstance();
		logger.log( new LogEvent(new LogSource(
				GroupManager.LOG), "You don't have the audio-video module license, can' set audio-video to \"on\"",
				0));
	}

	protected void warnFileTransferLicense(final Group group) {
		final String msg = "You don't have the file-transfer module license to set file-transfer to \"On\" --  "
				+ group.getName();
		System.out.println("Warning: " + msg);
		final LogHub logger = LogHub.getInstance();
		logger.log( new LogEvent(new LogSource(
				GroupManager.LOG), "You don't have the file-transfer module license, can' set file-transfer to \"on\"",
				0));
	}

	/**
	 * Any exception from creating or loading the default group is logged at level 2, printed and
	 * ends the process with status 1.
	 */
	public void start() {
		try {
			Group defaultGrp = ChatApp.getGroupStore().createGroup("default");
			loadGroup(defaultGrp);

			// In mode 3 the method returns before the start-up event is logged; the default group
			// is already loaded by then.
			if (ChatApp.mode == 3) {
				return;
			}

			// success - the app started
			final LogHub logger = LogHub.getInstance();
			logger.log( new LogEvent(new LogSource(
					GroupManager.LOG), "Init the 123 web messenger server", 3));
		} catch (final Exception error) {
			final String errMsg = "Start 123 web messenger server failed: "
					+ error;
			final LogHub logger = LogHub.getInstance();
			logger.log( new LogEvent(new LogSource(
					GroupManager.LOG), errMsg, 2));
			System.out.println(errMsg);
			System.exit(1);
		}
	}

	public final void stopAll() {
		// Iterates over an array snapshot rather than the live map, because stopGroup removes each
		// entry as it goes.
		final Group[] groups = this.getGroups();
		for (int i = 0; i < groups.length; ++i) {
			Group channel = groups[i];
			this.stopGroup(channel);
		}
	}

	/**
	 * Returns false without side effects when a group of the same name, ignoring case, is already
	 * loaded. Otherwise each step below must succeed in order; any Throwable is rethrown unchanged
	 * and the group is not put into the map.
	 */
	public final boolean loadGroup(final Group g) {
		try {
			// check if the group exist
			final String grp = g.getName();
			if (this.groups.containsKey(grp.toLowerCase())) {
				return false;
			}

			final long startTime = System.currentTimeMillis();
			// Set first so the group carries its load time from the start; stopGroup resets it to
			// 0.
			g.startTime = startTime;
			final Group group = g;
			// Hook called before the defaults are applied; it does nothing in this class.
			onBeforeInit(group);

			// apply the application-wide defaults
			setupDefaults(group);

			// fetch group configuration
			final MessageParams groupElement = group.getConfigStore().load(false);
			// A missing or non-numeric max-connection value throws here and aborts the whole load.
			g.setMaxConnections(Integer.parseInt(groupElement.getChild("max-connection").getValue()));

			// This default is kept when the configuration has no site-key child.
			String siteKey = "XXXX-XXXX-XXXX-XXXX";
			if (groupElement.getChild("site-key")!=null) {
				siteKey = groupElement.getChild("site-key").getValue();
			}
			g.setSiteKey(siteKey);

			final MessageParams logsElement = groupElement.getChild("Logs");
			// The configured value is in days and is turned into milliseconds as a long, so large
			// values do not overflow int: 7 gives 7 * 1000 * 60 * 60 * 24 = 604,800,000.
			final long logs_keepTimes = Long.parseLong(logsElement
					.get("keepTimes").getValue()) * 1000 * 60 * 60 * 24;
			final MessageParams groupLogsElement = logsElement
					.getChild("group-logs");
			final int group_type = Integer.parseInt(groupLogsElement.get(
					"type").getValue());
			final MessageParams messageLogsElement = logsElement
					.getChild("message-logs");
			final int message_type = Integer.parseInt(messageLogsElement
					.get("type").getValue());
			// Only the exact word "on", in any case, enables writing message logs to file; any
			// other value disables it.
			final boolean write2file = messageLogsElement.get("enable")
					.getValue().equalsIgnoreCase("On");
			final String exportPath = this.resolveExportPath(g, messageLogsElement);
			final String url = this.resolveUrl(g, messageLogsElement);

			g.getGroupLogSettings().setType(group_type);
			g.getGroupLogSettings().setKeepTime(logs_keepTimes);
			g.getMessageLogSettings().setType(message_type);
			g.getMessageLogSettings().setKeepTime(logs_keepTimes);
			g.getMessageLogSettings().setEnabled(write2file);
			g.getMessageLogSettings().setExportPath(exportPath);
			g.getMessageLogSettings().setUrl(url);
			this.setupDefaultHandler(group, groupElement);
			// A false result becomes an exception, so the catch below rethrows it and the group is
			// never registered.
			if (!initIntegratedDatabase(group, groupElement)) {
				throw new Exception("init group "
						+ group.getName() + " failed , database configuration error");
			}
			// admins and reserved user names of this group
			loadUsers(group, groupElement);

			final MessageParams bwElement = groupElement
					.getChild("FilterWords");
			final String filterString = bwElement.get("replace")
					.getValue();
			g.getWordFilter().setReplacement(filterString);
			FilterWordLoader.load(g, bwElement);

			// audio-video
			final MessageParams modules = groupElement.getChild("Modules");
			final MessageParams permElem = modules.getChild("audio-video");
			boolean enabled = permElem.get("enable").getValue()
					.equalsIgnoreCase("on");
			// Without the audio-video license, an "on" setting is forced off and a warning is
			// issued; audio, video and meeting always share this one flag.
			if (!g.getLicenseManager().getLicense().hasAudioVideo() && enabled) {
				enabled = false;
				this.warnAudioVideoLicense(g);
			}
			g.getAudioVideo().setAudioEnabled(enabled);
			g.getAudioVideo().setVideoEnabled(enabled);
			g.getAudioVideo().setMeetingEnabled(enabled);
			// The target URI is read even when audio-video is off, so the flash-media-server
			// element must exist either way.
			final String targetURI = modules.getChild(
					"flash-media-server").get("targetURI").getValue();
			// The media server URI is stored only when audio ended up enabled after the license
			// check.
			if (g.getAudioVideo().isAudioEnabled()) {
				g.setMediaServerUri(targetURI);
			}

			// file-transfer
			final MessageParams filePermElem = modules
					.getChild("file-transfer");
			boolean enable = filePermElem.get("enable").getValue()
					.equalsIgnoreCase("on");
			// With file-transfer switched on but not licensed, only a warning is issued and the
			// group's file-transfer settings are left untouched. In every other case, including
			// "off", new settings are built carrying the configured flag.
			if (!g.getLicenseManager().getLicense().hasFileTransfer() && enable) {
				this.warnFileTransferLicense(g);
			} else {
				final String file_uploadURL = filePermElem.get(
						"uploadURL").getValue();
				final String file_downloadURL = filePermElem
						.get("downloadURL").getValue();
				final int file_maxFileSize = Integer
						.parseInt(filePermElem.get("maxFileSize")
								.getValue());
				final String file_permission = filePermElem.get(
						"permission").getValue();
				final String file_acceptedExtensions = filePermElem
						.get("acceptedExtensions").getValue();
				// maxFileSize must parse as an int or the load aborts.
				FileTransferSettings filePerm = new FileTransferSettings(
						enable, file_uploadURL, file_downloadURL,
						file_maxFileSize, file_permission, file_acceptedExtensions);
				g.setFileTransfer(filePerm);
			}
			loadPredefinedFriends(group, groupElement);

			final MessageParams iudElement = groupElement
					.getChild("integrated-user-data");
			// liveUpdate, url and charset are read and stored whether or not integrated user data
			// is enabled.
			final boolean enableIUD = iudElement.get("enable")
					.getValue().equalsIgnoreCase("on");
			g.getIntegratedSettings().setEnabled(enableIUD);
			g.getIntegratedSettings().setAuthUrl(
					iudElement.get("url").getValue());
			g.getIntegratedSettings().setCharset(
					iudElement.get("charset").getValue());
			boolean iudLiveUpdate = iudElement.get(
					"liveUpdate").getValue().equalsIgnoreCase("on");
			g.getIntegratedSettings().setLiveUpdate(iudLiveUpdate);

			// data api
			loadDataApi(group, groupElement);
			boolean duplicateNameCheck = groupElement.getChild("duplicate-name-check-from-db").get("enable").getValue().equalsIgnoreCase("on");
			g.setDuplicateNameCheck(duplicateNameCheck);
			
			// The configuration read above is written back before the remaining steps run, so it
			// is saved even if a later step throws.
			group.getConfigStore().save(groupElement);

			// Runs after the database pool has been set up, because history is taken from the
			// group's data manager.
			this.restoreState(g);
			
			final LogHub logger = LogHub.getInstance();
			// The group's log helper is registered with the app-wide dispatcher; stopGroup later
			// closes the helper.
			ChatApp.getLogDispatcher().register(g.getLogHelper());
			
			
			ClientStatWriter.init(g);
			
			this.createClientPackage(g);
			// save into the hashtable
			this.groups.put(grp.toLowerCase(), g);
			logger.log( new LogEvent(new LogSource(
					GroupManager.LOG), "Start chat group: " + grp, 1));
			return true;
		} catch (final Throwable t) {
			// Rethrows the original Throwable, checked or not, without wrapping it.
			throw sneakyThrow(t);
		}
	}

	/**
	 * When history is enabled, the group's in-memory history is cleared and rebuilt from the data
	 * manager's stored messages. Only persistent ones whose type is not 2 are re-added, keyed by
	 * their id.
	 */
	public static void restoreState(final Group newGroup) {
		if (newGroup.getHistorySettings().isEnabled()) {
			newGroup.clearHistoryMessages();
			final ConcurrentHashMap hab = newGroup.getDataManager().getHistoryMessages();
			Iterator it = hab.values().iterator();
			while (it.hasNext()) {
				final HistoryMessage historyMessage = (HistoryMessage) it
						.next();
				if (historyMessage.isPersistent()
						&& historyMessage.getType() != 2) {
					newGroup.addHistoryMessage(historyMessage.getId(), historyMessage);
				}
			}
		}
	}

	/**
	 * Copies the app-wide attributes and gateway into the group and resets its stanza filter.
	 */
	public void setupDefaults(final Group group) {
		group.setAttributes(ChatApp.getAttributes());
		group.setGateway(ChatApp.gateway);
		group.getStanzaFilter().reset();
	}

	/**
	 * An empty path is returned unchanged. Otherwise slashes are rewritten to the platform
	 * separator and a single trailing separator is dropped: with "\" as separator, "logs/chat/"
	 * becomes "logs\chat\" and then "logs\chat".
	 */
	protected String resolveExportPath(final Group g,
			final MessageParams groupElement) {
		String exportPath = groupElement.get("exportPath").getValue();
		if (exportPath.length() > 0) {
			// use the platform separator and wipe out the path tail's separator
			if (ChatApp.separator.equals("\\")) {
				// In the regex and replacement strings, "\\\\" stands for one backslash, so each
				// slash becomes a single backslash.
				exportPath = exportPath.replaceAll("/", "\\\\");
			} else {
				exportPath = exportPath.replaceAll("\\\\", "/");
			}
			if (exportPath.substring(exportPath.length() - 1).equals(ChatApp.separator)) {
				exportPath = exportPath.substring(0, exportPath.length() - 1);
			}
		}
		return exportPath;
	}

	/**
	 * Drops only one trailing slash, so "a/b/" gives "a/b" while "a/b//" gives "a/b/"; an empty
	 * value is returned as is.
	 */
	protected String resolveUrl(final Group g,
			final MessageParams groupElement) {
		String url = groupElement.get("url").getValue();
		if (url.length() > 0 && url.substring(url.length() - 1).equals("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	public void setupDefaultHandler(final Group group,
			final MessageParams groupElement) {
		group.setDateFormatter(new DateFormatter(
				ChatApp.dateFormat, ChatApp.timeFormat));
	}

	/**
	 * Returns true only when the configured source is usable: NONE gives type 0 and URL gives type
	 * 4. mysql, oracle, common and odbc each get a pool whose first initialisation succeeds. Any
	 * exception is logged at level 2 and yields false.
	 */
	private static boolean initIntegratedDatabase(final Group channel,
			final MessageParams group) {
		boolean result = false;
		try {
			final MessageParams dsi = group
					.getChild("integrated-other-database");

			final String type = dsi.getValue().toUpperCase();
			MessageParams authUrlNode = group.getChild("auth-url");
			// The auth URL and its charset are stored on the group before the type is examined,
			// for every type.
			channel.setAuthUrl(authUrlNode.getValue());
			String charset = authUrlNode.get("charset").getValue();
			channel.setAuthCharset(charset);
			if (type.equalsIgnoreCase("NONE")) {
				channel.setDatabaseType(0);
				result = true;
			} else if (type.equalsIgnoreCase("URL")) {
				URLEncoder.encode("test", charset); // fails if the charset is not supported
				channel.setDatabaseType(4);
				result = true;
			} else {
				ConfigurableService config = null;
				if (type.equalsIgnoreCase("mysql")) {
					channel.setDatabaseType(1);
					config = new MysqlPoolConfig(channel.getDataManager());
				} else if (type.equalsIgnoreCase("oracle")) {
					channel.setDatabaseType(2);
					config = new OracleDataSource(channel.getDataManager());
				} else if (type.equalsIgnoreCase("common")) {
					// common JDBC
					channel.setDatabaseType(3);
					config = new DatabaseConfigService(channel.getDataManager());
				} else if (type.equalsIgnoreCase("odbc")) {
					channel.setDatabaseType(5);
					config = new OdbcConfig(channel.getDataManager());
				}

				// A random UUID suffix gives each pool a distinct name even when a group of the
				// same name is loaded again.
				config.setPoolName(channel.getName() + "-" + UUID.randomUUID().toString());
				config.applyParams(config.getSettings());
				DatabasePool connectionPool = DbPoolFactory.createPool(config);
				// Only a pool that initialises is kept in the data manager's pool list; a failed
				// one is shut down and the method reports false.
				if (connectionPool.initPool(true)) {
					channel.getDataManager().getPools().add(connectionPool);
					result = true;
				} else {
					connectionPool.shutdown();
				}
			}
		} catch (final Exception e) {
			final LogHub logger = LogHub.getInstance();
			logger
					.log( new LogEvent(new LogSource(
							GroupManager.LOG), "init integrated database configuration error: " + e,
							2));
			result = false;
		}
		return result;
	}

	/**
	 * Clears the admin list and reserved names, then rebuilds both from the Users section. Each
	 * admin name is reserved exactly as written, while ReservedUserName entries are stored
	 * upper-cased.
	 */
	private static void loadUsers(final Group channel,
			final MessageParams parent) {
		channel.clearAdmins();
		channel.clearReservedNames();
		final MessageParams users = parent.getChild("Users");
		final MessageParams admin = users.getChild("admin");
		Iterator it = admin.getChildren().iterator();
		while (it.hasNext()) {
			final MessageParams node = (MessageParams) it.next();
			final String user = node.get("name").getValue();
			final String password = node.get("passwd").getValue();
			// Only "on", in any case, marks the stored password as MD5.
			final boolean md5 = node.get("md5").getValue()
					.equalsIgnoreCase("on");
			final UserEntry userObject = new UserEntry(user, password, md5);
			channel.addReservedName(user);
			channel.addAdmin(userObject);
		}

		final MessageParams reservedUserName = users.getChild("ReservedUserName");
		it = reservedUserName.getChildren().iterator();
		while (it.hasNext()) {
			final MessageParams node = (MessageParams) it.next();
			final String reservedName = node.getValue().toUpperCase();
			channel.addReservedName(reservedName);
		}
	}

	/**
	 * Clears the group's predefined friends and stores the enable flag. It then registers one
	 * friend per child under its lower-cased name; blank names are skipped.
	 */
	private static void loadPredefinedFriends(final Group channel,
			final MessageParams parent) {
		channel.getPredefinedFriends().clear();
		final MessageParams users = parent.getChild("PredefinedFriends");
		final boolean enable = users.get("enable").getValue()
				.equalsIgnoreCase("on");
		channel.getPredefinedFriends().setEnabled(enable);
		final Iterator it = users.getChildren().iterator();
		while (it.hasNext()) {
			final MessageParams node = (MessageParams) it.next();
			final String nameLowercase = node.get("name").getValue()
					.toLowerCase();
			boolean presenceOnly = false;
			if (node.get("temp") != null) {
				presenceOnly = node.get("temp").getValue().equalsIgnoreCase("on");
			}
			if (nameLowercase.length() > 0) {
				final PredefinedFriend f = new PredefinedFriend(
						nameLowercase);
				channel.getPredefinedFriends().register(nameLowercase, f);
			}
		}
	}

	public void onBeforeInit(final Group group){
	}
	
	/**
	 * When enabled, the password and allowed hosts for both the query and push APIs come from
	 * their sections; hosts are appended to the existing lists, which stopGroup clears. Both APIs
	 * always end up with the same enabled flag.
	 */
	private static void loadDataApi(final Group channel,
			final MessageParams ddm) throws UnknownHostException {
		final MessageParams s = ddm.getChild("data-api");
		final boolean enabled = s.get("enable").getValue()
				.equalsIgnoreCase("on");
		if (enabled) {
			// query
			MessageParams g = s.getChild("query-allow-access-from");
			final String psw = g.get("password").getValue();
			channel.getQueryApi().setPassword(psw);
			Iterator it = g.getChildren().iterator();
			while (it.hasNext()) {
				MessageParams node = (MessageParams) it.next();
				final String host = node.getValue();
				channel.getQueryApi().getAllowedHosts().add(
						host);
			}
			// push
			g = s.getChild("push-allow-access-from");
			final String pushPsw = g.get("password").getValue();
			channel.getPushApi().setPassword(pushPsw);
			it = g.getChildren().iterator();
			while (it.hasNext()) {
				MessageParams node = (MessageParams) it.next();
				final String host = node.getValue();
				channel.getPushApi().getAllowedHosts().add(
						host);
			}
		}
		channel.getPushApi().setEnabled(enabled);
		channel.getQueryApi().setEnabled(enabled);
	}

	/**
	 * Builds the desktop client zip in the home directory, once per group, and only when the
	 * license includes the desktop client. Files are copied into a temporary folder, the copied
	 * client.xml is rewritten with this server's hosts, ports and group name, and the folder is
	 * zipped and deleted. Errors are logged at level 2 and do not stop the group load.
	 */
	public void createClientPackage(final Group channel) {
		final boolean p = channel.getLicenseManager().getLicense().hasDesktopClient();
		if (p) {
			try {
				FileUtil.makeDirs(ChatApp.getConfig().getHomePath());
				final StringBuilder sb = new StringBuilder();
				String zipFilePath = "";
				// The default group gets the unprefixed file name; any other group's name is
				// prepended with an underscore.
				if (channel.getName().equalsIgnoreCase("default")) {
					zipFilePath = "123webmessenger_client.zip";
				} else {
					sb.setLength(0);
					sb.append(channel.getName()).append(
							"_123webmessenger_client.zip");
					zipFilePath = sb.toString();
				}
				sb.setLength(0);
				sb.append(ChatApp.getConfig().getHomePath())
						.append(ChatApp.separator).append(zipFilePath);
				zipFilePath = sb.toString();

				sb.setLength(0);
				final File zipFile = new File(zipFilePath);
				// An existing zip is never rebuilt, so changed hosts or ports only reach the
				// package after the zip is removed.
				if (zipFile.exists()) {
					return;
				}
				sb.setLength(0);
				String clientTempDirName = "";
				if (channel.getName().equalsIgnoreCase("default")) {
					clientTempDirName = "123webmessenger";
				} else {
					sb.setLength(0);
					sb.append(channel.getName()).append(
							"_123webmessenger");
					clientTempDirName = sb.toString();
				}
				sb.setLength(0);
				sb.append(ChatApp.getConfig().getHomePath())
						.append(ChatApp.separator).append(clientTempDirName);
				clientTempDirName = sb.toString();
				sb.setLength(0);

				FileUtil.makeDirs(clientTempDirName);

				final String clientXmlPath = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"client.xml").toString();

				String h1 = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"help").toString();
				String h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"help").toString();
				FileUtil.copyDir(h1, h2);

				h1 = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"lang").toString();
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"lang").toString();
				FileUtil.copyDir(h1, h2);

				h1 = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"icon").toString();
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"icon").toString();
				FileUtil.copyDir(h1, h2);

				h1 = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"123webmessenger_chat.exe").toString();
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"123webmessenger_chat.exe").toString();
				FileUtil.copyFile(h1, h2);

				h1 = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"123webmessenger_friendlist.exe").toString();
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"123webmessenger_friendlist.exe").toString();
				FileUtil.copyFile(h1, h2);

				h1 = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"123webmessenger_skin.swf").toString();
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"123webmessenger_skin.swf").toString();
				FileUtil.copyFile(h1, h2);

				h1 = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"AutoUpdate.dll").toString();
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"AutoUpdate.dll").toString();
				FileUtil.copyFile(h1, h2);

				// The template client.xml is copied first and only the copy is edited, leaving the
				// one in the home directory as it was.
				h1 = clientXmlPath;
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"client.xml").toString();
				FileUtil.copyFile(h1, h2);

				h1 = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"logo.swf").toString();
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"logo.swf").toString();
				FileUtil.copyFile(h1, h2);

				final String mousehookFilePath = new StringBuilder().append(
						ChatApp.getConfig().getHomePath()).append(ChatApp.separator).append(
						"MouseHook.dll").toString();
				h1 = mousehookFilePath;
				h2 = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"MouseHook.dll").toString();
				FileUtil.copyFile(h1, h2);

				final ClientConfig clientConfig = new ClientConfig();
				clientConfig.setGroup(channel);
				String clientXmlContent = new StringBuilder().append(
						clientTempDirName).append(ChatApp.separator).append(
						"client.xml").toString();

				final MessageParams clientXml = ClientConfig
						.load(clientXmlContent);

				final MessageParams connections = clientXml
						.getChild("Connection");
				final MessageParams primaryServer = connections
						.getChild("primaryServer");
				// Ports are stored as strings taken from the app configuration.
				primaryServer.put("host", ChatApp
						.getConfig().getPrimaryHost());
				primaryServer.put("port", String.valueOf(ChatApp
						.getConfig().getPrimaryPort()));
				final MessageParams secondaryServer = connections
						.getChild("secondaryServer");
				secondaryServer.put("host", ChatApp
						.getConfig().getSecondaryHost());
				secondaryServer.put("port", String.valueOf(ChatApp
						.getConfig().getSecondaryPort()));
				final MessageParams httpServer = connections
						.getChild("httpServer");
				httpServer.put("host", ChatApp
						.getConfig().getHttpHost());
				httpServer.put("port", String.valueOf(ChatApp
						.getConfig().getHttpPort()));

				final MessageParams group = clientXml.getChild("group");
				group.put("value", channel.getName());

				ClientConfig.save(
						clientXml, new StringBuilder().append(
								clientTempDirName).append(ChatApp.separator)
								.append("client.xml").toString());
				// The temporary folder is deleted only after zipping succeeds; an exception before
				// this leaves it in place.
				FileUtil.zip(clientTempDirName,
						zipFilePath);
				FileUtil.delete(clientTempDirName);
			} catch (final Exception e) {
				final LogHub logger = LogHub.getInstance();
				logger.log( new LogEvent(new LogSource(
						GroupManager.LOG), "init desktop package error: " + e, 2));
			}
		}
	}

	/**
	 * Each of the group's sites first gets an ErrorResponder response, then the data manager's
	 * connections are closed and the group's state is emptied. The group is removed from the map
	 * last, so its name can be loaded again.
	 */
	public final void stopGroup(final Group grp) {
		final Site[] users = grp.getSites();
		for (int i = 0; i < users.length; ++i) {
			ErrorResponder.respond(users[i]);
		}
		grp.getDataManager().closeAll();
		grp.getDataManager().clear();
		// The logger is detached only when one is set.
		if (grp.getLogger() != null) {
			grp.getLogger().removeAllAppenders();
			grp.setLogger(null);
		}
		grp.getWordFilter().clearWords();
		grp.getWordFilter().clearPatterns();
		grp.clearAdmins();
		grp.clearSessions();
		grp.clearRooms();
		grp.clearReservedNames();
		grp.clearContacts();
		grp.clearMessages();
		
		
		
		grp.clearHistoryMessages();
		grp.clearStatistics();
		LogHelper lhelper = grp.getLogHelper();
		lhelper.close();

		// Needed because loadDataApi appends hosts instead of replacing them, so a reload would
		// otherwise duplicate entries.
		grp.getQueryApi().getAllowedHosts().clear();
		grp.getPushApi().getAllowedHosts().clear();

		grp.startTime = 0L;
		this.groups.remove(grp.getName().toLowerCase());
	}

	/**
	 * Returns null when no group of that name, ignoring case, is loaded.
	 */
	public Group getGroup(final String grp) {
		return (Group) this.groups.get(grp.toLowerCase());
	}

	/**
	 * Returns a new array each call; later loads or stops do not change it.
	 */
	public final Group[] getGroups() {
		return (Group[]) this.groups.values()
				.toArray(new Group[0]);
	}

	public int getDefaultLevel() {
		return 0;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the cast is unchecked and the
		// original exception object is thrown as is. The RuntimeException return type only lets
		// callers write "throw".
		throw (T) thrown;
	}
}
