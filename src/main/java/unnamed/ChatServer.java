/*
 * Boots the chat server from one XML settings tree. main opens the settings file, then runs
 * loadDatabaseConfig, initAgents and applySettings in that order, so the server database and its
 * writer thread exist before ChatApp receives the rest of the settings. It then maps XML-socket
 * element names and HTTP data-API paths to handlers, and starts both transports and the three
 * periodic tasks. When a command is configured, it also starts the media-server process. The
 * single ChatServer instance holds the socket transport and that command, and is published before
 * the socket transport starts; attr and text read settings with defaults, so absent elements never
 * give null.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.mina.common.ExceptionMonitor;
import org.apache.mina.handler.multiton.SingleSessionIoHandlerDelegate;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;
import com.topcmm.jchat.ServerConfig;

/**
 * The start class: reads conf/server.xml, opens the server database, loads the default group and
 * starts the XML socket, the HTTP data API, the periodic tasks and the optional media-server process.
 */
public final class ChatServer {

	static final Logger log = Logger.getLogger(ChatServer.class);

	/**
	 * volatile so that other threads see the reference main stores.
	 */
	private static volatile ChatServer instance;

	/** the built-in Derby network server, once started */
	private static DerbyServer derbyServer;

	/**
	 * Holds the XML-socket transport built in main; the HTTP transport is not kept.
	 */
	private final SocketTransport services;
	private final String command;

	private ChatServer(final SocketTransport services, final String command) {
		this.services = services;
		this.command = command;
	}

	/**
	 * Null until main has made the server.
	 */
	public static ChatServer getInstance() {
		return instance;
	}

	/**
	 * The XML-socket transport.
	 */
	public final SocketTransport getServices() {
		return this.services;
	}

	/**
	 * Runs the media-server command in a new thread; ProcessRestarter calls this again after it ends.
	 */
	public final void startFlashMediaServer() {
		// Each call starts a new thread with a new ProcessRestarter around the stored command.
		new Thread(new ProcessRestarter(this, this.command)).start();
	}

	/**
	 * The pool settings of server database mode m (0 built-in, 1 mysql, 2 oracle, 3 common, 5 odbc)
	 * under a new pool name; null for any other mode.
	 */
	public static ConfigurableService createDatabaseAdapter(final String mode) {
		final RequestParams store = ServerContext.getInstance().getStore();
		ConfigurableService config = null;
		// The mode is trimmed, so " 1 " selects mysql; any other text, including 4, leaves config
		// null.
		final String m = mode.trim();
		if (m.equals("0")) {
			config = new ConfigProxy(store);
		} else if (m.equals("1")) {
			config = new MysqlPoolConfig(store);
		} else if (m.equals("2")) {
			config = new OracleDataSource(store);
		} else if (m.equals("3")) {
			config = new DatabaseConfigService(store);
		} else if (m.equals("5")) {
			config = new OdbcConfig(store);
		}
		if (config != null) {
			// A random UUID suffix gives each adapter its own pool alias, so repeated calls do not
			// share one.
			config.setPoolName("server-" + UUID.randomUUID());
		}
		return config;
	}

	/**
	 * Starts the built-in Derby server when enabled (once), then opens the server database pool of
	 * Global/database-mode unless one is already set, with its tables and its writer context.
	 */
	public static void loadDatabaseConfig() throws IOException {
		// load(true) reuses the tree main read with load(false) instead of reading the file again.
		final MessageParams tree = ChatApp.getConfigProvider().load(true);
		final MessageParams dbServer = tree.getChild("database-server");
		// enable must be exactly On (default Off); once a Derby server has started, later calls
		// skip this block.
		if ("On".equals(attr(dbServer, "enable", "Off")) && derbyServer == null) {
			final DerbyServer derby = new DerbyServer();
			derby.setHost(attr(dbServer, "host", "localhost"));
			// A non-numeric port throws NumberFormatException out of this method and so out of
			// main.
			derby.setPort(Integer.parseInt(attr(dbServer, "port", "1527").trim()));
			derby.setUser(text(dbServer, "database-user", ""));
			derby.setPassword(text(dbServer, "database-password", ""));
			derby.start();
			// Stored only after start returns, so a start that throws leaves derbyServer null and
			// a later call tries again.
			derbyServer = derby;
		}

		// An existing server database is kept, so a second call changes nothing here.
		if (ChatApp.getDatabase() == null) {
			final String mode = text(tree.getChild("Global"), "database-mode", "0");
			final ConfigurableService config = createDatabaseAdapter(mode);
			DatabasePool pool = null;
			if (config != null) {
				// The adapter reads its own settings element before the pool is built from it.
				config.applyParams(config.getSettings());
				pool = DbPoolFactory.createPool(config);
			}
			// Only a pool whose initPool succeeds becomes the server database; its context is
			// opened here, but its writer thread waits for initAgents.
			if (pool != null && pool.initPool(false)) {
				ChatApp.setDatabase(pool);
				final DatabaseContext context = new DatabaseContext(pool);
				context.open();
				ChatApp.getGroupStore().setContext(context);
			} else {
				// A pool that failed to start is shut down and ChatApp's database stays null, so
				// DataStore skips its writes; a mode without an adapter gives no pool and only the
				// log line.
				if (pool != null) {
					pool.shutdown();
				}
				LogHub.getInstance().log(new LogEvent(new LogSource(log), "Server database initialization failed, database mode: " + mode, 2));
			}
		}
	}

	/**
	 * Starts the writer thread of the current server database context.
	 */
	public static void initAgents() {
		// Without a context, as when no server database opened, nothing is started.
		final DatabaseContext context = ChatApp.getGroupStore().getContext();
		if (context != null) {
			context.start();
		}
	}

	/**
	 * Copies the server settings into ChatApp: Global values, the data-API access rule, the host
	 * settings and the super-admins.
	 */
	public static void applySettings() throws IOException {
		final MessageParams tree = ChatApp.getConfigProvider().load(true);
		final MessageParams global = tree.getChild("Global");
		// The defaults are log level 1, service mode 1 and ping timeout 90; a non-numeric value
		// throws NumberFormatException.
		ChatApp.logLevel = Integer.parseInt(text(global, "log-level", "1"));
		ChatApp.mode = Integer.parseInt(text(global, "service-mode", "1"));
		ChatApp.pingTimeout = Integer.parseInt(text(global, "ping-timeout", "90"));

		final MessageParams dataApi = tree.getChild("data-api");
		final ApiAccess admin = ChatApp.getAdminConfig();
		admin.setPassword(attr(dataApi, "password", ""));
		final List<String> hosts = admin.getAllowedHosts();
		// The allowed hosts are cleared and refilled, so each call replaces the list; only
		// non-blank allow-access-from children count, and they are trimmed.
		hosts.clear();
		if (dataApi != null) {
			for (final Iterator it = dataApi.getChildren().iterator(); it.hasNext();) {
				final MessageParams child = (MessageParams) it.next();
				if ("allow-access-from".equals(child.getName()) && child.getValue().trim().length() > 0) {
					hosts.add(child.getValue().trim());
				}
			}
		}
		if (hosts.isEmpty()) {
			hosts.add("127.0.0.1");
		}

		// Built from the whole tree after the Global values above are set.
		ChatApp.setConfig(new ServerConfig(tree));

		final MessageParams host = tree.getChild("host");
		final MessageParams superAdmin = host == null ? null : host.getChild("super-admin");
		if (superAdmin != null) {
			for (final Iterator it = superAdmin.getChildren().iterator(); it.hasNext();) {
				final MessageParams user = (MessageParams) it.next();
				if ("user".equals(user.getName())) {
					// md5 is true only for the exact text On; a missing name or passwd attribute
					// becomes "".
					ChatApp.addSuperAdmin(new UserEntry(attr(user, "name", ""), attr(user, "passwd", ""), "On".equals(attr(user, "md5", "Off"))));
				}
			}
		}
	}

	public static void main(final String[] args) throws Exception {
		// Installed first so that MINA exceptions raised during startup already reach the
		// ExceptionLogger.
		ExceptionMonitor.setInstance(new ExceptionLogger());
		// The first argument names the settings file; without one, conf/server.xml relative to the
		// working directory is used.
		ChatApp.setConfigProvider(new ConfigFile(args.length > 0 ? args[0] : "conf/server.xml"));
		// load(false) forces a read of the file; an unreadable or malformed file throws
		// IOException and stops startup.
		ChatApp.getConfigProvider().load(false);

		loadDatabaseConfig();
		initAgents();
		applySettings();
		ChatApp.gateway = ReactorService.getInstance();
		ChatApp.getGroupManager().start();

		final MessageParams tree = ChatApp.getConfigProvider().load(true);

		// XML socket: element name -> handler
		final ValueStore names = new ValueStore();
		// Init gets a new handler object; every other name maps to a shared instance, and LOGIN
		// and ITGD go to the same registry.
		names.put("Init", new CloseMessageHandler());
		names.put("LOGIN", ServiceRegistry.getInstance());
		names.put("ITGD", ServiceRegistry.getInstance());
		names.put("DBCFG", DatabaseConfigHandler.getInstance());
		names.put("Ping", PresenceService.getInstance());
		names.put("PingWD", SharedCodec.getInstance());
		names.put("BLK", RoomStateService.getInstance());
		names.put("BLKWD", CommandHandler.getInstance());
		names.put("DF", ProtocolIdHandler.getInstance());
		names.put("CRQFLTWD", KeyedServiceProvider.getInstance());
		names.put("BC", ChannelStateService.getInstance());
		names.put("GLANG", UserService.getInstance());
		names.put("GLANGWD", SiteService.getInstance());
		names.put("MSG", MessageSendHandler.getInstance());
		names.put("Typing", TypingNotifyHandler.getInstance());
		names.put("ML", SharedHandler.getInstance());
		names.put("CLS", SharedStatusFilter.getInstance());
		names.put("US", PagedSearchService.getInstance());
		names.put("UL", UserListAction.getInstance());
		names.put("SI", SharedAuthFilter.getInstance());
		names.put("COLOR", EditColorAction.getInstance());
		names.put("LANG", EditLangConfigHandler.getInstance());
		names.put("FT", EditFileTransferHandler.getInstance());
		names.put("SVR", DefaultCodecFactory.getInstance());
		names.put("REG", RegisterHandler.getInstance());
		final NameDispatcher nameDispatcher = new NameDispatcher();
		nameDispatcher.setAttributes(names);

		final ServerHandler events = new ServerHandler();
		events.getNext().addHandler(nameDispatcher);
		final DefaultMessageProcessor processor = new DefaultMessageProcessor();
		processor.addHandler(events);

		final MessageParams xmlSocket = tree.getChild("xml-socket");
		// host defaults to *, port to 7070, max-idle to 0 and reader-idle to 180; numbers are
		// trimmed before parsing.
		final XmlSocketTransport transport = new XmlSocketTransport(attr(xmlSocket, "host", "*"),
				Integer.parseInt(attr(xmlSocket, "port", "7070").trim()),
				Integer.parseInt(attr(xmlSocket, "max-idle", "0").trim()),
				Integer.parseInt(attr(xmlSocket, "reader-idle", "180").trim()));
		transport.setIoHandler(processor);
		final ChatServer server = new ChatServer(transport, attr(tree.getChild("flash-media-server"), "command", ""));
		// Published before start, so handlers reached through the transport can already call
		// getInstance and getServices.
		instance = server;
		transport.start();

		// HTTP data API: path -> handler, uploads through the PathDispatcher first
		final MessageParams groupCache = tree.getChild("group-cache");
		final ValueStore paths = new ValueStore();
		paths.put("onlineusers.xml", OnlineUsersHandler.getInstance());
		paths.put("clientstat.xml", ClientStatHandler.getInstance());
		paths.put("addfriend", FriendAddHandler.getInstance());
		paths.put("friendaction", FriendActionHandler.getInstance());
		paths.put("blockfriend", FriendBlockHandler.getInstance());
		paths.put("updateprofile", UpdateProfileHandler.getInstance());
		paths.put("login", new LoginHandler());
		// The cache path defaults to groupcache and max-size to 512.
		paths.put("groupcache", new GroupCacheHandler(attr(groupCache, "path", "groupcache"),
				Integer.parseInt(attr(groupCache, "max-size", "512").trim())));
		final PathDispatcher pathDispatcher = new PathDispatcher();
		pathDispatcher.setAttributes(paths);
		// A second dispatcher over the same path map follows the PathDispatcher in the chain.
		final NameDispatcher pathNames = new NameDispatcher();
		pathNames.setAttributes(paths);
		final HandlerChain chain = new HandlerChain();
		chain.addHandler(pathDispatcher);
		chain.addHandler(pathNames);

		final MessageParams dataApi = tree.getChild("data-api");
		final SocketTransport http = new SocketTransport();
		// The defaults are host *, port 7080 and reader-idle 60.
		http.setHost(attr(dataApi, "host", "*"));
		http.setPort(Integer.parseInt(attr(dataApi, "port", "7080").trim()));
		http.setReaderIdleTime(Integer.parseInt(attr(dataApi, "reader-idle", "60").trim()));
		// Each MINA session gets its own HttpConnection, and all of them share the one handler
		// chain.
		http.setIoHandler(new SingleSessionIoHandlerDelegate(s -> new HttpConnection(s, chain)));
		http.start();

		new ConnectionMonitorTask().start();
		new PeriodicCleanupTask().start();
		new ServerMonitorTask().start();

		// An absent flash-media-server element or command attribute gives "", so no process is
		// started.
		if (server.command.length() > 0) {
			server.startFlashMediaServer();
		}
	}

	/**
	 * Attribute name of e, def when e or the attribute is absent.
	 */
	private static String attr(final MessageParams e, final String name, final String def) {
		// The value is returned untrimmed; callers that parse numbers trim it themselves.
		final MessageParam p = e == null ? null : e.get(name);
		return p == null ? def : p.getValue();
	}

	/**
	 * Trimmed text of the child name of parent, def when absent.
	 */
	private static String text(final MessageParams parent, final String name, final String def) {
		final MessageParams child = parent == null ? null : parent.getChild(name);
		// Unlike attr this trims, so a log-level text of " 2 " reads as "2".
		return child == null ? def : child.getValue().trim();
	}
}
