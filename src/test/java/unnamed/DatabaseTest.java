/*
 * Exercises the server database, integrated user databases and DBCFG against the running server.
 * Setup builds two MariaDB databases and in-memory Derby user tables once, writes group files and
 * loads the two groups. The tests change shared state: the config files, ChatApp's database and
 * mode, and the loaded groups. Each one that does restores it in finally blocks, so later tests
 * see the starting setup. Helpers send requests (login, dbcfg), read the server database directly
 * (sql), wait for the writer agent (settle) and capture log output (logOf).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;
import org.logicalcobwebs.proxool.ConnectionPoolDefinitionIF;
import org.logicalcobwebs.proxool.ProxoolFacade;

import com.topcmm.jchat.ChatApp;

/**
 * Server database, integrated databases and DBCFG. MariaDB answers on 127.0.0.1:3307 as
 * user chat/chat (.ci/run starts it); Derby runs in the JVM. Groups: "i7co" (common, in-memory
 * Derby user table) and "i7my" (mysql, MariaDB), admin i7adm/pw; users i7amy/secret (MD5 stored).
 */
public class DatabaseTest {
	/**
	 * No database name in the URL, so setup can drop and create databases through it; users
	 * appends "i7users".
	 */
	private static final String MYSQL_URL = "jdbc:mysql://127.0.0.1:3307/";
	/**
	 * create=true makes the in-memory database on first connect; it lives as long as the JVM.
	 */
	private static final String COMMON_URL = "jdbc:derby:memory:i7users;create=true";
	private static final String SECRET_MD5 = ChatApp.stringCodec.encode("secret", "UTF-8");
	/** i7amy (MD5 of "secret"), i7cat (upper-case MD5), i7bob (plain "plain"). */
	private static final String[] USERS = { "i7amy", SECRET_MD5, "i7cat", SECRET_MD5.toUpperCase(), "i7bob", "plain" };
	/**
	 * Names the user table and its columns and turns hashed-password comparison on; shared by
	 * every integrated-database element here.
	 */
	private static final String USER_TABLE_SETTINGS = "<user-table>chat_users</user-table><username-field>username</username-field>"
			+ "<password-field>password</password-field><md5>On</md5>";
	private static final String ORACLE = "<oracle mode=\"thin\"><database-user>u</database-user><database-password>p"
			+ "</database-password><thin><database-host>db1</database-host><database-port>1521</database-port>"
			+ "<database-sid>ORCL</database-sid></thin><connection-pool/>" + USER_TABLE_SETTINGS + "</oracle>";
	private static final String ODBC = "<odbc><dsn-name>sales</dsn-name><database-user>u</database-user>"
			+ "<database-password>p</database-password><connection-pool/>" + USER_TABLE_SETTINGS + "</odbc>";
	/**
	 * Appended to DBCFG bodies that change only the server database, so the request restates the
	 * admin, user-data and integrated-database settings i7co was set up with.
	 */
	private static final String KEEP = "<ADMIN><u n=\"i7adm\" pwd=\"pw\" md5=\"0\"/></ADMIN><ITUD eab=\"0\" cs=\"UTF-8\" url=\"\"/>"
			+ "<ITGDB m=\"3\">" + common(COMMON_URL) + "</ITGDB>";

	/**
	 * Like Runnable but allowed to throw checked exceptions, so logOf's lambdas can call helpers
	 * that throw.
	 */
	private interface Step {
		void run() throws Exception;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		// If i7co is already loaded, setup ran earlier in this JVM; running it again would fail
		// when CREATE TABLE meets the existing in-memory Derby table.
		if (ChatApp.getGroupManager().getGroup("i7co") != null) {
			return;
		}
		// Dropping and recreating both MariaDB databases gives each run empty tables.
		try (Connection c = DriverManager.getConnection(MYSQL_URL, "chat", "chat"); Statement s = c.createStatement()) {
			for (final String db : new String[] { "i7srv", "i7users" }) {
				s.execute("drop database if exists " + db);
				s.execute("create database " + db);
			}
		}
		users(MYSQL_URL + "i7users", "chat", "chat", USERS);
		// Derby accepts the "app" user with an empty password here; the same rows go into both
		// databases so each group sees the same users.
		users(COMMON_URL, "app", "", USERS);
		group("i7co", "common", common(COMMON_URL));
		group("i7my", "mysql", "<mysql><database-host>127.0.0.1:3307</database-host><database-name>i7users</database-name>"
				+ "<database-user>chat</database-user><database-password>chat</database-password><connection-pool/>" + USER_TABLE_SETTINGS + "</mysql>");
		// createGroup builds the group from conf/groups/<name>.xml; loadGroup returning true means
		// it registered.
		assertTrue(ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup("i7co")));
		assertTrue(ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup("i7my")));
	}

	/** A chat_users table holding the name, password pairs of rows. */
	private static void users(final String url, final String user, final String pwd, final String... rows) throws SQLException {
		try (Connection c = DriverManager.getConnection(url, user, pwd); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE chat_users (username VARCHAR(64) NOT NULL PRIMARY KEY, password VARCHAR(64) NOT NULL)");
			final PreparedStatement insert = c.prepareStatement("insert into chat_users values (?, ?)");
			// Rows are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
			// at the last name.
			for (int i = 0; i < rows.length; i += 2) {
				insert.setString(1, rows[i]);
				insert.setString(2, rows[i + 1]);
				insert.execute();
			}
		}
	}

	/**
	 * An integrated "common" element using the embedded Derby driver at url with the shared
	 * user-table settings.
	 */
	private static String common(final String url) {
		return "<common><jdbc-driver>org.apache.derby.jdbc.EmbeddedDriver</jdbc-driver><jdbc-url>" + url + "</jdbc-url>" + USER_TABLE_SETTINGS
				+ "</common>";
	}

	/** conf/groups/g.xml in integrated mode m with element db; filter word, reserved name, friend, data API. */
	private static void group(final String g, final String m, final String db) throws Exception {
		// Overwrites any existing file, which is how the finally blocks below restore a group's
		// settings.
		Files.write(Paths.get("conf/groups/" + g + ".xml"), ("<group><max-connection>0</max-connection><Logs keepTimes=\"30\">"
				+ "<group-logs type=\"0\"/><message-logs type=\"0\" enable=\"Off\" exportPath=\"\" url=\"\"/></Logs>"
				+ "<integrated-other-database>" + m + "</integrated-other-database>" + db + "<auth-url charset=\"UTF-8\"/>"
				+ "<Users><admin><user name=\"i7adm\" passwd=\"pw\" md5=\"Off\"/></admin><ReservedUserName><name>i7res</name>"
				+ "</ReservedUserName></Users><FilterWords replace=\"***\"><word>darn</word></FilterWords><Modules>"
				+ "<audio-video enable=\"Off\"/><flash-media-server targetURI=\"\"/><file-transfer enable=\"Off\" uploadURL=\"\""
				+ " downloadURL=\"\" maxFileSize=\"1\" permission=\"0\" acceptedExtensions=\"*\"/></Modules>"
				+ "<PredefinedFriends enable=\"On\"><friend name=\"i7pf\"/></PredefinedFriends><integrated-user-data"
				+ " enable=\"Off\" url=\"\" charset=\"UTF-8\" liveUpdate=\"Off\"/><data-api enable=\"On\"><query-allow-access-from"
				+ " password=\"q\"><host>10.0.0.7</host></query-allow-access-from><push-allow-access-from password=\"p\"/>"
				+ "</data-api><duplicate-name-check-from-db enable=\"Off\"/></group>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends Init then LOGIN for group g; the reply holds an mcsid on success or a result code on
	 * failure.
	 */
	private static String login(final XmlClient c, final String g, final String u, final String pwd) throws Exception {
		c.send("<Init/>");
		c.send("<LOGIN gn=\"" + g + "\" u=\"" + u + "\" pwd=\"" + pwd + "\"/>");
		return c.read("LOGIN");
	}

	/**
	 * Each call uses its own connection, without Init or login, and always targets group i7co.
	 */
	private static String dbcfg(final String body) throws Exception {
		try (XmlClient c = new XmlClient()) {
			c.send("<DBCFG gn=\"i7co\">" + body + "</DBCFG>");
			return c.read("DBCFG");
		}
	}

	/**
	 * Parses through the server's own decoder, so the tree matches what the server builds from a
	 * request.
	 */
	private static MessageParams xml(final String s) {
		return ServerContext.getInstance().getDecoder().parse(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Waits until i7amy's site in i7co is reset and the writer agent has run what was queued; the agent's thread name. */
	private static String settle() throws Exception {
		// Polls up to 100 × 50 ms = 5 s for i7amy's site to leave i7co after its client closed.
		for (int i = 0; i < 100 && ChatApp.getGroupManager().getGroup("i7co").getSite("i7amy") != null; i++) {
			Thread.sleep(50);
		}
		// A one-element array because the lambda can only capture effectively final locals.
		final String[] name = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		ChatApp.getGroupStore().getContext().enqueue(() -> {
			name[0] = Thread.currentThread().getName();
			done.countDown();
		});
		// Fails the test if the agent has not run the marker task within 10 s.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return name[0];
	}

	/** Runs sql with its parameters on the server database: the first column of the first row, or the update count. */
	private static int sql(final String sql, final String... params) throws SQLException {
		final DataProvider dp = new DataProvider(ChatApp.getDatabase());
		try {
			dp.prepare(sql);
			for (int i = 0; i < params.length; i++) {
				dp.setString(i + 1, params[i]);
			}
			// Only SQL starting with lower-case "select" is treated as a query; anything else runs
			// as an update.
			if (!sql.startsWith("select")) {
				return dp.executeUpdate();
			}
			final ResultSet rs = dp.executeQuery();
			// Expects at least one row; on an empty result getInt throws SQLException.
			rs.next();
			return rs.getInt(1);
		} finally {
			// Closes the provider even when prepare or execute throws.
			dp.close();
		}
	}

	/** The log lines written while s runs. */
	private static String logOf(final Step s) throws Exception {
		final StringWriter w = new StringWriter();
		final WriterAppender a = new WriterAppender(new SimpleLayout(), w);
		// Attached to the root logger, so output from every logger is captured; SimpleLayout
		// writes "LEVEL - message" lines.
		Logger.getRootLogger().addAppender(a);
		try {
			s.run();
		} finally {
			// Removed in finally so a failing step does not leave the appender capturing into
			// later tests.
			Logger.getRootLogger().removeAppender(a);
		}
		return w.toString();
	}

	@Test
	public void groupLoadsItsSettingsStopsItsSitesAndReloads() throws Exception {
		group("i7g", "common", common(COMMON_URL));
		final GroupManager gm = ChatApp.getGroupManager();
		assertTrue(gm.loadGroup(ChatApp.getGroupStore().createGroup("i7g")));
		// A second load under the same name in another case is refused while i7g is loaded.
		assertFalse(gm.loadGroup(ChatApp.getGroupStore().createGroup("I7G")));
		final Group g = gm.getGroup("i7g");
		// The reserved-name check ignores case: "I7RES" matches the configured i7res.
		assertTrue(g.findUser("i7adm") != null && g.isReserved("I7RES") && g.getPredefinedFriends().isRegistered("i7pf"));
		assertTrue(g.getWordFilter().getPatterns().hasNext() && g.getQueryApi().getAllowedHosts().contains("10.0.0.7"));
		// Type 3 is the common mode the file sets; the loaded group has its own pool.
		assertTrue(g.getDbType() == 3 && g.getDataManager().getPool() != null);
		try (XmlClient c = new XmlClient()) {
			assertTrue(login(c, "i7g", "i7amy", "secret").contains(" mcsid=\""));
			// Stopping the group closes its logged-in client's connection.
			gm.stopGroup(g);
			assertNull(c.read());
		}
		// After stopping, the same Group object has dropped its users, pool, allowed hosts and
		// filter patterns.
		assertTrue(gm.getGroup("i7g") == null && g.findUser("i7adm") == null && g.getDataManager().getPool() == null);
		assertTrue(g.getQueryApi().getAllowedHosts().isEmpty() && !g.getWordFilter().getPatterns().hasNext());
		// Loading again after a stop succeeds; the group is stopped once more so later tests don't
		// see it.
		assertTrue(gm.loadGroup(ChatApp.getGroupStore().createGroup("i7g")));
		gm.stopGroup(gm.getGroup("i7g"));
	}

	@Test
	public void builtInDerbyServerHoldsTheServerTables() throws Exception {
		// TestServer.derbyPort is the port of the built-in Derby network server; the configured
		// URL adds ";create=true".
		final String url = "jdbc:derby://localhost:" + TestServer.derbyPort + "/chat";
		assertEquals(url + ";create=true", ChatApp.getDatabase().getConfig().getDriverUrl());
		assertTrue(new File("database/chat").isDirectory());
		final TreeSet<String> tables = new TreeSet<String>();
		try (Connection c = DriverManager.getConnection(url, "sa", "CHANGE_ME");
				ResultSet rs = c.getMetaData().getTables(null, null, "WM_%", null)) {
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}
		}
		assertEquals("[WM_FILTER, WM_FRIEND, WM_PROFILE, WM_RECORD]", tables.toString());
	}

	/**
	 * DBCFG GDB switches the server database to mode m with element e: built-in rows copied,
	 * conf/server.xml saved, new writes land there; then it switches back (without copying).
	 */
	private static void switchServerDatabase(final String m, final String e) throws Exception {
		final GroupManager gm = ChatApp.getGroupManager();
		// Groups loaded before the switch; the finally block loads again any that are missing
		// afterwards.
		final Group[] loaded = gm.getGroups();
		// The built-in database element, used as the GDB body for the switch back.
		final String builtIn = ChatApp.getDatabase().getConfig().getSettings().toString();
		// A marker row in the built-in database; finding it in the new database afterwards shows
		// rows were copied.
		sql("insert into wm_filter (group_name, owner_name, entry_name) values (?, ?, ?)", "i7copy", "i7x", "i7y");
		try {
			// r="0" in the DBCFG reply marks success.
			assertTrue(dbcfg("<GDB m=\"" + m + "\">" + e + "</GDB>" + KEEP).startsWith("<DBCFG gn=\"i7co\" r=\"0\""));
			final String saved = new String(Files.readAllBytes(Paths.get("conf/server.xml")), StandardCharsets.UTF_8);
			// Checks only the element's opening tag, for example "<mysql>" from the mysql element,
			// so the saved element may have different content.
			assertTrue(saved, saved.contains("<database-mode>" + m + "</database-mode>")
					&& saved.contains("<database-server enable=\"Off\"") && saved.contains(e.substring(0, e.indexOf('>') + 1)));
			try (XmlClient c = new XmlClient()) {
				assertTrue(login(c, "i7co", "i7amy", "secret").contains(" mcsid=\""));
				// A block request makes the writer agent add a filter row, which should land in
				// the new database.
				c.send("<BLK fn=\"i7new\" act=\"0\"/>");
				c.read("BLK");
			}
			// Waits for the logout and the queued write before querying.
			settle();
			assertEquals(1, sql("select count(*) from wm_filter where group_name=?", "i7copy"));
			assertEquals(1, sql("select count(*) from wm_filter where group_name=? and entry_name=?", "i7co", "i7new"));
		} finally {
			final int mode = ChatApp.mode;
			// ChatApp.mode is changed only around the switch back; the nested finally restores it
			// even if that DBCFG throws.
			ChatApp.mode = 0;
			try {
				dbcfg("<GDB m=\"0\">" + builtIn + "</GDB>" + KEEP);
			} finally {
				ChatApp.mode = mode;
			}
			// The switch saved the database server as disabled, so it is enabled again in the
			// saved config.
			final MessageParams tree = ChatApp.getConfigProvider().load(true);
			tree.getChild("database-server").put("enable", "On");
			ChatApp.getConfigProvider().save(tree);
			// Removes the marker row from the built-in database, which is in use again.
			sql("delete from wm_filter where group_name=?", "i7copy");
			for (final Group g : loaded) {
				if (gm.getGroup(g.getName()) == null) {
					gm.loadGroup(ChatApp.getGroupStore().createGroup(g.getName()));
				}
			}
		}
	}

	@Test
	public void serverDatabaseInMysqlModeOnMariaDb() throws Exception {
		// Mode 1 with a mysql element pointing at the MariaDB database i7srv.
		switchServerDatabase("1", "<mysql><database-host>127.0.0.1:3307</database-host><database-name>i7srv</database-name>"
				+ "<database-user>chat</database-user><database-password>chat</database-password><connection-pool/></mysql>");
	}

	@Test
	public void serverDatabaseInCommonModeOnDerby() throws Exception {
		// Mode 3 with an in-memory Derby database named i7srv.
		switchServerDatabase("3", "<common><jdbc-driver>org.apache.derby.jdbc.EmbeddedDriver</jdbc-driver>"
				+ "<jdbc-url>jdbc:derby:memory:i7srv;create=true</jdbc-url></common>");
	}

	@Test
	public void oracleAndOdbcServerDatabasesFailOnTheirDriverAndLeaveNone() throws Exception {
		final DatabasePool db = ChatApp.getDatabase();
		// A config tree loaded from disk; the oracle and odbc elements are added only in memory
		// and never saved.
		final MessageParams tree = ChatApp.getConfigProvider().load(true);
		final MessageParams mode = tree.getChild("Global").getChild("database-mode");
		final String log = logOf(() -> {
			tree.addChild(xml(ORACLE));
			tree.addChild(xml(ODBC));
			try {
				for (final String m : new String[] { "2", "5" }) {
					// Clearing the database first means the null check below proves that
					// loadDatabaseConfig installed nothing for that mode.
					ChatApp.setDatabase(null);
					// Mode 2 selects the oracle element and mode 5 the odbc one, as the logged
					// URLs show.
					mode.setValue(m);
					ChatServer.loadDatabaseConfig();
					assertNull(ChatApp.getDatabase());
				}
			} finally {
				// Puts back the original database, mode and tree even if an assert in the loop
				// fails.
				ChatApp.setDatabase(db);
				mode.setValue("0");
				tree.removeChild("oracle");
				tree.removeChild("odbc");
			}
		});
		// The pool reports the URL it built and that the driver class could not be loaded.
		assertTrue(log, log.contains("jdbc:oracle:thin:@db1:1521:ORCL connection error : org.logicalcobwebs.proxool."
				+ "ProxoolException: Couldn't load class oracle.jdbc.driver.OracleDriver"));
		assertTrue(log, log.contains("JDBC:ODBC:sales; connection error : org.logicalcobwebs.proxool.ProxoolException:"
				+ " Couldn't load class sun.jdbc.odbc.JdbcOdbcDriver"));
		assertTrue(log, log.contains("Server database initialization failed, database mode: 5"));
	}

	@Test
	public void writerAgentStoresProfileBlockAndFriendRowsOnItsThread() throws Exception {
		try (XmlClient c = new XmlClient(); XmlClient d = new XmlClient()) {
			c.send("<Init/>");
			// ITGD with gn selects group i7co on this connection, so REG works without a login.
			c.send("<ITGD gn=\"i7co\"/>");
			c.read("ITGD");
			c.send("<REG un=\"i7reg\" pwd=\"pw\"/>");
			assertTrue(c.read("REG").endsWith(" r=\"0\"/>"));
			assertTrue(login(d, "i7co", "i7amy", "secret").contains(" mcsid=\""));
			d.send("<BLK fn=\"i7zed\" act=\"0\"/>");
			d.read("BLK");
			// The friend request is answered with an NF message, not a DF.
			d.send("<DF r=\"0\" to=\"i7dan\" gn=\"friends\"/>");
			d.read("NF");
		}
		// The marker runs on a thread named DatabaseAgent, so the writes queued before it ran on
		// that thread too.
		assertEquals("DatabaseAgent", settle());
		assertEquals(1, sql("select count(*) from wm_profile where group_name=? and user_name=?", "i7co", "i7reg"));
		assertEquals(1, sql("select count(*) from wm_filter where group_name=? and owner_name=? and entry_name=?", "i7co", "i7amy", "i7zed"));
		assertEquals(1, sql("select count(*) from wm_friend where group_name=? and owner_name=? and user_name=?", "i7co", "i7amy", "i7dan"));
	}

	@Test
	public void integratedUserTableLoginInMysqlAndCommonMode() throws Exception {
		for (final String g : new String[] { "i7my", "i7co" }) {
			try (XmlClient a = new XmlClient(); XmlClient b = new XmlClient(); XmlClient c = new XmlClient()) {
				assertTrue(g, login(a, g, "i7amy", "secret").contains(" mcsid=\""));
				// Result 2 is a wrong password and result 4 a name not found in the user table.
				assertTrue(g, login(b, g, "i7amy", "wrong").endsWith(" result=\"2\"/>"));
				assertTrue(g, login(c, g, "i7zed", "secret").endsWith(" result=\"4\"/>"));
			}
		}
	}

	@Test
	public void oracleAndOdbcGroupsFailToLoad() throws Exception {
		// Each row: the element name, its XML, the URL the pool reports and the driver class it
		// cannot load.
		for (final String[] m : new String[][] { { "oracle", ORACLE, "jdbc:oracle:thin:@db1:1521:ORCL", "oracle.jdbc.driver.OracleDriver" },
				{ "odbc", ODBC, "JDBC:ODBC:sales;", "sun.jdbc.odbc.JdbcOdbcDriver" } }) {
			group("i7" + m[0], m[0], m[1]);
			final String log = logOf(() -> {
				try {
					ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup("i7" + m[0]));
					// fail throws AssertionError, which catch (Exception) does not catch, so a
					// load that succeeds still fails the test.
					fail(m[0]);
				} catch (Exception e) {
					assertEquals("init group i7" + m[0] + " failed , database configuration error", e.getMessage());
				}
			});
			// A failed load leaves no group registered under the name.
			assertNull(ChatApp.getGroupManager().getGroup("i7" + m[0]));
			assertTrue(log, log.contains(m[2] + " connection error : org.logicalcobwebs.proxool.ProxoolException: Couldn't load class " + m[3]));
		}
	}

	@Test
	public void dbcfgSetsAdminsUserDataAndIntegratedDatabaseButNotOracleOrOdbc() throws Exception {
		// Mode 0 with the current built-in settings, so the server database stays as it is while
		// the other sections change.
		final String same = "<GDB m=\"0\">" + ChatApp.getDatabase().getConfig().getSettings() + "</GDB>";
		final String other = "jdbc:derby:memory:i7other;create=true";
		// A second in-memory Derby user table that holds only i7dan.
		users(other, "app", "", "i7dan", SECRET_MD5);
		try {
			// Adds admin i7boss with a stored hash, enables user data with a URL and points the
			// integrated database at the other table.
			final String body = same + "<ADMIN><u n=\"i7adm\" pwd=\"pw\" md5=\"0\"/><u n=\"i7boss\" pwd=\"" + SECRET_MD5
					+ "\" md5=\"1\"/></ADMIN><ITUD eab=\"1\" cs=\"UTF-8\" url=\"http://x/\"/><ITGDB m=\"3\">" + common(other) + "</ITGDB>";
			final String r = dbcfg(body);
			assertTrue(r, r.startsWith("<DBCFG gn=\"i7co\" r=\"0\"") && r.contains("<server>"));
			// the same settings again leave the group file as it is
			final Path path = Paths.get("conf/groups/i7co.xml");
			// Setting the file time to 0 and resending the same body shows whether the file is
			// written again; it is not.
			Files.setLastModifiedTime(path, FileTime.fromMillis(0));
			assertTrue(dbcfg(body).startsWith("<DBCFG gn=\"i7co\" r=\"0\""));
			assertEquals(0, Files.getLastModifiedTime(path).toMillis());
			try (XmlClient a = new XmlClient(); XmlClient b = new XmlClient(); XmlClient c = new XmlClient()) {
				// i7boss logs in with the plain password against the stored hash and gets level 5.
				assertTrue(login(a, "i7co", "i7boss", "secret").contains(" ulv=\"5\""));
				assertTrue(login(b, "i7co", "i7dan", "secret").contains(" mcsid=\""));
				// i7amy is not in the new integrated table, so the login fails with result 4.
				assertTrue(login(c, "i7co", "i7amy", "secret").endsWith(" result=\"4\"/>"));
			}
			final String log = logOf(() -> {
				for (final String[] e : new String[][] { { "2", ORACLE }, { "5", ODBC } }) {
					// Swaps KEEP's integrated common element for the oracle or odbc one under mode
					// 2 or 5; r="1" marks the failure.
					assertTrue(dbcfg(same + KEEP.replace("m=\"3\">" + common(COMMON_URL), "m=\"" + e[0] + "\">" + e[1]))
							.startsWith("<DBCFG gn=\"i7co\" r=\"1\""));
				}
			});
			assertTrue(log, log.contains("class oracle.jdbc.driver.OracleDriver") && log.contains("class sun.jdbc.odbc.JdbcOdbcDriver"));
			final String file = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			// md5="1" is saved as md5="On", and the failed oracle and odbc settings never reach
			// the file.
			assertTrue(file, file.contains("<user name=\"i7boss\" passwd=\"" + SECRET_MD5 + "\" md5=\"On\"/>") && file.contains(other)
					&& file.contains("<integrated-user-data enable=\"On\" url=\"http://x/\"") && !file.contains("<oracle") && !file.contains("<odbc"));
		} finally {
			// Rewrites i7co's file, then stops and reloads the group so later tests get the
			// starting settings.
			group("i7co", "common", common(COMMON_URL));
			ChatApp.getGroupManager().stopGroup(ChatApp.getGroupManager().getGroup("i7co"));
			assertTrue(ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup("i7co")));
		}
	}

	@Test
	public void poolSettingsComeFromTheConnectionPoolAttributes() throws Exception {
		// Two cases: explicit attributes plus an unrelated colour attribute, and no
		// connection-pool element at all.
		for (final String pool : new String[] { "<connection-pool maximum-connection-count=\"3\" house-keeping-sleep-time=\"1000\""
				+ " colour=\"red\"/>", "" }) {
			final ConfigurableService c = new DatabaseConfigService(new DataStore());
			c.applyParams(xml("<common><jdbc-driver>org.apache.derby.jdbc.EmbeddedDriver</jdbc-driver><jdbc-url>" + COMMON_URL
					+ "</jdbc-url>" + pool + "</common>"));
			// The pool name is how ProxoolFacade finds the definition below.
			c.setPoolName("i7pool");
			final DatabasePool p = DbPoolFactory.createPool(c);
			assertTrue(p.initPool(false));
			try {
				final ConnectionPoolDefinitionIF d = ProxoolFacade.getConnectionPoolDefinition("i7pool");
				// Without attributes the defaults are 15 connections and 30000 ms between
				// housekeeping runs.
				assertEquals(pool.isEmpty() ? 15 : 3, d.getMaximumConnectionCount());
				assertEquals(pool.isEmpty() ? 30000 : 1000, d.getHouseKeepingSleepTime());
				assertEquals(COMMON_URL, d.getUrl());
			} finally {
				// The pool is shut down even if an assert fails.
				p.shutdown();
			}
		}
	}

	/** The adapter branches no server-database switch above takes: Oracle OCI, and a mode without an adapter. */
	@Test
	public void oracleOciAdapterBuildsItsUrlAndModeFourHasNone() {
		final ConfigurableService c = ChatServer.createDatabaseAdapter("2");
		c.applyParams(xml("<oracle mode=\"OCI\"><database-user>u</database-user><database-password>p</database-password>"
				+ "<oci><service-name>svc</service-name></oci></oracle>"));
		// The OCI URL is built from the service name alone: svc gives jdbc:oracle:oci8:@svc. The
		// alias starts with "server-".
		assertTrue(c.getAlias().startsWith("server-") && "oracle.jdbc.driver.OracleDriver".equals(c.getDriverClass())
				&& "jdbc:oracle:oci8:@svc".equals(c.getDriverUrl()));
		// Mode 4 has no adapter, so null is returned.
		assertNull(ChatServer.createDatabaseAdapter("4"));
	}

	@Test
	public void dataStoreSlotTakesTheNewElementUnderItsName() throws Exception {
		// A group file with an empty oracle slot; the group is created but not loaded, just to get
		// its DataStore.
		Files.write(Paths.get("conf/groups/i7slots.xml"), "<group><oracle/></group>".getBytes(StandardCharsets.UTF_8));
		final DataStore d = ChatApp.getGroupStore().createGroup("i7slots").getDataManager();
		final MessageParams e = new MessageParams("x");
		// saveOracle puts the given element in the slot and renames it from "x" to "oracle".
		assertTrue(d.saveOracle(e));
		assertSame(e, d.getOracle());
		assertEquals("oracle", e.getName());
		// Saving a null element is refused.
		assertFalse(d.saveOdbc(null));
	}

	@Test
	public void passwordCheckIsPlainOrMd5AndNeedsAPool() throws Exception {
		// A DataStore with no pool throws SQLException instead of answering.
		final DataStore d = new DataStore();
		try {
			d.checkPassword("i7amy", "secret");
			fail();
		} catch (SQLException e) {
			assertEquals("no integrated database pool", e.getMessage());
		}
		for (final String md5 : new String[] { "On", "Off" }) {
			final ConfigurableService c = new DatabaseConfigService(d);
			c.applyParams(xml(common(COMMON_URL).replace("<md5>On", "<md5>" + md5)));
			c.setPoolName("i7check");
			final DatabasePool p = DbPoolFactory.createPool(c);
			assertTrue(p.initPool(true));
			d.setPool(p);
			try {
				// 0 means a match and 2 a wrong password. With md5 On, i7cat's upper-case hash
				// matches "secret" and i7bob's plain "plain" does not, giving "02". With md5 Off
				// the plain compare reverses both results, giving "20".
				final String r = d.checkPassword("i7cat", "secret") + d.checkPassword("i7bob", "plain");
				assertEquals(md5, md5.equals("On") ? "02" : "20", r);
			} finally {
				p.shutdown();
			}
		}
	}
}
