/*
 * Exercises social and admin XML messages against a second group, i5g, which startServer loads
 * once into the shared server. startServer builds an in-memory Derby user table from the bundled
 * chat_users.sql, writes the group's settings file, and captures console output while loading so
 * that a later test can check the licence warnings. login and window open main sessions and
 * per-peer chat windows, and ids keeps each main session's mcsid so its windows can attach to it;
 * ask sends one message and reads the reply with the same element name. All tests share the group
 * and its database, so users and files that one test creates remain for the later ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import com.topcmm.jchat.ChatApp;

/**
 * Block, friend, language, colour, settings, registration and list messages, in group
 * "i5g": mode common on an in-memory Derby user table, admin/admin, predefined friend i5pf,
 * audio-video and file transfer asked for without a licence.
 */
public class SocialMessageTest {
	/**
	 * create=true makes Derby create the in-memory database on first connect; it lasts as long as
	 * this JVM.
	 */
	private static final String DB = "jdbc:derby:memory:i5users;create=true";
	/**
	 * The encoded form of pw stored in the seeded rows; the registration test compares a new row's
	 * password with it.
	 */
	private static final String PW_MD5 = ChatApp.stringCodec.encode("pw", "UTF-8");
	/**
	 * Maps each main-session client to the mcsid from its LOGIN reply; entries are never removed.
	 */
	private static final Map<XmlClient, String> ids = new HashMap<XmlClient, String>();
	/**
	 * Console text printed while i5g loaded, read by the licence-warning test.
	 */
	private static String loadOutput = "";

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
		// If the group is already loaded, the table, settings file and load are not repeated.
		if (ChatApp.getGroupManager().getGroup("i5g") != null) {
			return;
		}
		try (InputStream in = SocialMessageTest.class.getResourceAsStream("/db/chat_users.sql");
				Connection c = DriverManager.getConnection(DB, "sa", ""); Statement s = c.createStatement()) {
			// Scanner with the \A delimiter returns the whole script as one token; trimming it and
			// dropping its semicolons leaves a single statement for execute.
			s.execute(new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim().replace(";", ""));
			final PreparedStatement insert = c.prepareStatement("insert into chat_users values (?, ?)");
			// i5ann and i5dan log in with pw; i5pf is the predefined friend named in the settings
			// below.
			for (final String u : new String[] { "i5ann", "i5dan", "i5pf" }) {
				insert.setString(1, u);
				insert.setString(2, PW_MD5);
				insert.execute();
			}
		}
		// I5RESERVED is listed in upper case, yet the registration test expects i5reserved to be
		// refused.
		Files.write(Paths.get("conf/groups/i5g.xml"), ("<group><max-connection>0</max-connection><Logs keepTimes=\"30\">"
				+ "<group-logs type=\"0\"/><message-logs type=\"0\" enable=\"Off\" exportPath=\"\" url=\"\"/></Logs>"
				+ "<integrated-other-database>common</integrated-other-database><common>"
				+ "<jdbc-driver>org.apache.derby.jdbc.EmbeddedDriver</jdbc-driver><jdbc-url>" + DB + "</jdbc-url>"
				+ "<database-user>sa</database-user><user-table>chat_users</user-table><username-field>username</username-field>"
				+ "<password-field>password</password-field><md5>On</md5></common><auth-url charset=\"UTF-8\"/>"
				+ "<Users><admin><user name=\"admin\" passwd=\"admin\" md5=\"Off\"/></admin>"
				+ "<ReservedUserName><name>I5RESERVED</name></ReservedUserName></Users><FilterWords replace=\"***\"/>"
				+ "<Modules><audio-video enable=\"On\"/><flash-media-server targetURI=\"\"/><file-transfer enable=\"On\""
				+ " uploadURL=\"u\" downloadURL=\"\" maxFileSize=\"1\" permission=\"0\" acceptedExtensions=\"*\"/></Modules>"
				+ "<PredefinedFriends enable=\"On\"><friend name=\"i5pf\"/></PredefinedFriends>"
				+ "<integrated-user-data enable=\"Off\" url=\"\" charset=\"UTF-8\" liveUpdate=\"Off\"/>"
				+ "<data-api enable=\"Off\"/><duplicate-name-check-from-db enable=\"Off\"/></group>")
						.getBytes(StandardCharsets.UTF_8));
		final PrintStream console = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer during loadGroup so its warnings can be checked
		// later; finally restores the console even if the load fails.
		System.setOut(new PrintStream(out, true));
		try {
			assertTrue(ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup("i5g")));
		} finally {
			System.setOut(console);
		}
		loadOutput = out.toString();
	}

	private static XmlClient login(final String u, final String pwd) throws Exception {
		final XmlClient c = new XmlClient();
		c.send("<Init/>");
		c.send("<LOGIN gn=\"i5g\" u=\"" + u + "\" pwd=\"" + pwd + "\"/>");
		final String reply = c.read("LOGIN");
		assertTrue(reply, reply.contains(" mcsid=\""));
		// The regex keeps only the digits of mcsid and drops the rest of the reply.
		ids.put(c, reply.replaceAll(".* mcsid=\"(\\d+)\".*", "$1"));
		return c;
	}

	/** A chat window of the main session with peer. */
	private static XmlClient window(final XmlClient main, final String u, final String peer) throws Exception {
		final XmlClient w = new XmlClient();
		// Init carrying the main session's mcsid attaches this connection to that session, and
		// LOGIN with i opens the window for peer.
		w.send("<Init gn=\"i5g\" mcsid=\"" + ids.get(main) + "\"/>");
		w.read("Init");
		w.send("<LOGIN gn=\"i5g\" u=\"" + u + "\" i=\"" + peer + "\"/>");
		w.read("LOGIN");
		return w;
	}

	private static String ask(final XmlClient c, final String xml) throws Exception {
		c.send(xml);
		// The reply tag is the text between '<' and the first space, for example BLK, so every
		// message must have a space after its name, as in '<ITGD />'.
		return c.read(xml.substring(1, xml.indexOf(' ')));
	}

	@Test
	public void blockShowsTheBlockerOfflineAndMutesThePair() throws Exception {
		try (XmlClient a = login("admin", "admin"); XmlClient b = login("i5bob", "");
				XmlClient aw = window(a, "admin", "i5bob"); XmlClient bw = window(b, "i5bob", "admin")) {
			// act 0 blocks i5bob: bob's main session then sees admin with st=1, and admin's window
			// receives a BLK notice of its own.
			assertTrue(ask(a, "<BLK fn=\"i5bob\" act=\"0\" toulv=\"1\"/>").endsWith(" r=\"0\"/>"));
			assertTrue(b.read("u").startsWith("<u n=\"admin\" st=\"1\""));
			aw.read("BLK");
			bw.send("<MSG tp=\"0\" msg=\"muted\"/>");
			// While the block holds, a message from bob's window must not reach admin's window
			// within 500 ms.
			assertTrue(aw.silent(500));
			// BLKWD with act 1, sent from the window, lifts the block: bob sees admin at st=0
			// again and messages get through.
			assertTrue(ask(aw, "<BLKWD fn=\"i5bob\" act=\"1\" toulv=\"1\"/>").endsWith(" r=\"0\"/>"));
			assertTrue(b.read("u").startsWith("<u n=\"admin\" st=\"0\""));
			bw.send("<MSG tp=\"0\" msg=\"open\"/>");
			assertTrue(aw.read("MSG").contains("msg=\"open\""));
			// Repeating the unblock from the main session now answers r=1 instead of r=0.
			assertTrue(ask(a, "<BLK fn=\"i5bob\" act=\"1\"/>").endsWith(" r=\"1\"/>"));
		}
	}

	@Test
	public void friendRequestReachesAnOfflineUserAtNextLogin() throws Exception {
		try (XmlClient ann = login("i5ann", "pw")) {
			// dan is offline, yet ann at once gets an NF for i5dan in group general.
			ann.send("<DF r=\"0\" to=\"i5dan\" gn=\"friends\"/>");
			assertTrue(ann.read("NF").startsWith("<NF n=\"i5dan\" gn=\"general\""));
			try (XmlClient dan = login("i5dan", "pw"); XmlClient aw = window(ann, "i5ann", "i5dan")) {
				// The request was held and delivered when dan logged in, naming the group friends
				// that ann asked for.
				assertTrue(dan.read("NF").startsWith("<NF n=\"i5ann\" gn=\"friends\""));
				ann.send("<DF r=\"1\" to=\"i5dan\" gn=\"x\"/>");
				// DF with r=1 and the window's CRQFLTWD both reach dan unchanged.
				assertEquals("<DF r=\"1\" to=\"i5dan\" gn=\"x\"/>", dan.read("DF"));
				aw.send("<CRQFLTWD r=\"2\" to=\"i5dan\"/>");
				assertEquals("<CRQFLTWD r=\"2\" to=\"i5dan\"/>", dan.read("CRQFLTWD"));
			}
		}
	}

	@Test
	public void languageStringsAreSentBeforeLoginAndWrittenOnFirstUse() throws Exception {
		try (XmlClient c = new XmlClient()) {
			c.send("<Init/>");
			// ITGD is answered before any LOGIN, and GLANG then works without a session.
			ask(c, "<ITGD />");
			final String reply = ask(c, "<GLANG ndn=\"FRIENDLIST\" n=\"*\"/>");
			// a0 and a1 carry the strings Ok and Add, and the lu attribute must be present too.
			assertTrue(reply, reply.contains(" a0=\"Ok\" a1=\"Add\"") && reply.contains(" lu=\""));
			// Answering GLANG leaves conf/lang/en.xml on disk.
			assertTrue(new File("conf/lang/en.xml").isFile());
		}
	}

	@Test
	public void clientsGoneBeforeTheirRepliesLeaveTheServerAnswering() throws Exception {
		final StringWriter log = new StringWriter();
		final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(ServerHandler.class).addAppender(appender);
		try {
			for (int i = 0; i < 10; i++) {
				try (Socket s = new Socket("127.0.0.1", TestServer.xmlPort)) {
					// SO_LINGER 0 makes close reset the connection, so the server's replies meet a
					// socket that is already gone.
					s.setSoLinger(true, 0);
					// Messages end with a NUL byte; each connection sends Init, ITGD and then ten
					// GLANG requests.
					s.getOutputStream().write("<Init/>\0<ITGD/>\0".getBytes());
					for (int j = 0; j < 10; j++) {
						s.getOutputStream().write("<GLANG ndn=\"A\" n=\"en\"/>\0".getBytes());
					}
					Thread.sleep(30);
				}
			}
			Thread.sleep(500);
		} finally {
			Logger.getLogger(ServerHandler.class).removeAppender(appender);
		}
		// Ten reset connections of twelve messages each must leave fewer than 100 lines in the
		// ServerHandler log.
		assertTrue(log.toString().split("\n").length < 100);
		// A new client is still answered afterwards, so the server kept serving.
		try (XmlClient c = new XmlClient()) {
			c.send("<Init/>");
			ask(c, "<ITGD />");
		}
	}

	@Test
	public void verifiedAdminEditsALanguage() throws Exception {
		try (XmlClient a = login("admin", "admin"); XmlClient guest = login("i5guest", "")) {
			// A guest's LANG edit gets no reply within 500 ms.
			guest.send("<LANG ndn=\"FRIENDLIST\" n=\"i5l\" a0=\"No\"/>");
			assertTrue(guest.silent(500));
			// The admin's edit succeeds; a0 is written to the file as LANG_OK, and the unknown
			// attribute zz is not written.
			assertTrue(ask(a, "<LANG ndn=\"FRIENDLIST\" n=\"i5l\" a0=\"Okay\" zz=\"x\"/>").endsWith(" r=\"0\"/>"));
			final String file = new String(Files.readAllBytes(Paths.get("conf/lang/i5l.xml")), StandardCharsets.UTF_8);
			assertTrue(file.contains("<LANG_OK value=\"Okay\"/>") && !file.contains("zz"));
			// GLANGWD returns a0 as Okay while a1 still reads Add, so strings left unedited keep
			// their defaults.
			assertTrue(ask(a, "<GLANGWD ndn=\"FRIENDLIST\" n=\"i5l\"/>").contains(" a0=\"Okay\" a1=\"Add\""));
		}
	}

	@Test
	public void verifiedAdminEditsAColourScheme() throws Exception {
		try (XmlClient a = login("admin", "admin")) {
			assertTrue(ask(a, "<COLOR ndn=\"FRIENDLIST\" n=\"I5Blue\" bg=\"0xFFFFFF\"/>").endsWith(" r=\"0\"/>"));
			// The scheme named I5Blue is stored under the lower-case file name i5blue.xml.
			final String file = new String(Files.readAllBytes(Paths.get("conf/color/i5blue.xml")), StandardCharsets.UTF_8);
			assertTrue(file, file.contains("<FRIENDLIST bg=\"0xFFFFFF\"/>"));
		}
	}

	@Test
	public void fileTransferEditIsRefusedWithoutLicence() throws Exception {
		try (XmlClient a = login("admin", "admin")) {
			// The edit is answered with r=2, and the reason is written to the group's log together
			// with the admin's name and IP.
			assertTrue(ask(a, "<FT eab=\"1\" uu=\"x\" du=\"y\" mfs=\"5\" p=\"1\" ae=\"*\"/>").endsWith(" r=\"2\"/>"));
			final String log = new String(Files.readAllBytes(Paths.get("logs/i5g/group.log")), StandardCharsets.UTF_8);
			assertTrue(log.contains("admin[ip: 127.0.0.1] edit file transfer module -- EDIT_FILE_TRANSFER_NOT_ACTIVE_MODULE"));
		}
	}

	@Test
	public void runtimeControlShiftsTimeSetsModeAndStops() throws Exception {
		// The static offset and mode are saved so finally can restore them for the tests that
		// follow.
		final long offset = ChatApp.timeOffset;
		final int mode = ChatApp.mode;
		try (XmlClient c = login("i5svr", "")) {
			c.send("<SVR r=\"-1\"/>");
			c.send("<SVR r=\"2\"/>");
			// SVR gets no reply, so a UL request is asked afterwards and its reply marks the point
			// where the earlier SVR messages have been handled.
			ask(c, "<UL un=\"-\"/>");
			assertEquals(offset + 86400000L, ChatApp.timeOffset);
			assertEquals(-4, ChatApp.mode);
			c.send("<SVR r=\"0\"/>");
			c.send("<SVR r=\"-1\"/>");
			ask(c, "<UL un=\"-\"/>");
			// r=0 followed by r=-1 stops the runtime, and this second pair leaves the offset where
			// the first pair put it.
			assertFalse(ChatApp.getRuntime().isRunning());
			assertEquals(offset + 86400000L, ChatApp.timeOffset);
		} finally {
			// reset brings the runtime back and the statics are restored, since later tests need a
			// running server.
			ChatApp.getRuntime().reset();
			ChatApp.mode = mode;
			ChatApp.timeOffset = offset;
		}
	}

	@Test
	public void registrationAddsAUserWithProfileAndPredefinedFriend() throws Exception {
		try (XmlClient c = new XmlClient(); Connection db = DriverManager.getConnection(DB, "sa", "")) {
			c.send("<Init/>");
			ask(c, "<ITGD gn=\"i5g\"/>");
			// I5Dora registers; I5DORA differs only in case and is refused with r=3.
			assertTrue(ask(c, "<REG un=\"I5Dora\" pwd=\"pw\" nk=\"Dora\"/>").endsWith(" r=\"0\"/>"));
			assertTrue(ask(c, "<REG un=\"I5DORA\" pwd=\"pw\"/>").endsWith(" r=\"3\"/>"));
			final PreparedStatement select = db.prepareStatement("select password from chat_users where username=?");
			select.setString(1, "I5Dora");
			final ResultSet rs = select.executeQuery();
			assertTrue(rs.next());
			// The stored password equals PW_MD5, the same encoding the seeded rows use.
			assertEquals(PW_MD5, rs.getString(1));
			Thread.sleep(300);
			// Logging in as the lower-case i5dora, after a 300 ms pause, still finds the
			// registered user with nickname Dora.
			assertTrue(ask(c, "<LOGIN gn=\"i5g\" u=\"i5dora\" pwd=\"pw\"/>").contains(" nk=\"Dora\""));
			// The predefined friend i5pf arrives as an NF in group general right after this login.
			assertTrue(c.read("NF").startsWith("<NF n=\"i5pf\" gn=\"general\""));
		}
	}

	@Test
	public void registrationChecksNameAndPasswordAndRefusesTakenNames() throws Exception {
		try (XmlClient c = new XmlClient(); XmlClient d = new XmlClient()) {
			c.send("<Init/>");
			ask(c, "<ITGD gn=\"i5g\"/>");
			// A space in the name is answered r=1, a space in the password r=2.
			assertTrue(ask(c, "<REG un=\"i5 x\" pwd=\"pw\"/>").endsWith(" r=\"1\"/>"));
			assertTrue(ask(c, "<REG un=\"i5x\" pwd=\"p w\"/>").endsWith(" r=\"2\"/>"));
			// admin is the administrator, i5reserved matches the reserved list in another case,
			// and i5ann is in the table; all three get r=3.
			for (final String taken : new String[] { "admin", "i5reserved", "i5ann" }) {
				assertTrue(taken, ask(c, "<REG un=\"" + taken + "\" pwd=\"pw\"/>").endsWith(" r=\"3\"/>"));
			}
			// d's ITGD names no group, and its REG of an unused name is also answered r=3.
			d.send("<Init/>");
			ask(d, "<ITGD />");
			assertTrue(ask(d, "<REG un=\"i5none\" pwd=\"pw\"/>").endsWith(" r=\"3\"/>"));
		}
	}

	@Test
	public void memberListAndProfileSearchForVerifiedSites() throws Exception {
		try (XmlClient a = login("admin", "admin"); XmlClient seeker = login("i5seek", "")) {
			// acttp=1 returns i5pf as the only listed user.
			assertTrue(ask(a, "<US acttp=\"1\"/>").endsWith("><u un=\"i5pf\"/></US>"));
			// With one result per page, 'i5 an' matches two users, so there are two pages and two
			// results, with i5dan on the first page.
			final String found = ask(a, "<US key=\"i5 an\" rpp=\"1\" pn=\"1\"/>");
			assertTrue(found, found.contains(" acttp=\"0\" tpn=\"2\" trn=\"2\"><u un=\"i5dan\""));
			assertTrue(ask(a, "<REG un=\"I5Eve\" pwd=\"pw\" nk=\"Eve\"/>").endsWith(" r=\"0\"/>"));
			Thread.sleep(300);
			// A user registered by the admin can be found by a prefix of the name straight away,
			// nickname included.
			assertTrue(ask(a, "<US key=\"I5E\"/>").contains("<u un=\"I5Eve\" nk=\"Eve\""));
			seeker.send("<US acttp=\"1\"/>");
			// The guest seeker gets no answer to the same list request.
			assertTrue(seeker.silent(500));
		}
	}

	@Test
	public void searchPatternJoinsWordsInOrderWithWildcards() throws Exception {
		try (XmlClient a = login("admin", "admin")) {
			// The key's words i5, a and n are matched in this order regardless of extra spaces, so
			// i5ann and i5dan both match.
			assertTrue(ask(a, "<US key=\" i5  a n \"/>").contains(" trn=\"2\"><u un=\"i5ann\""));
			// A key made only of spaces matches nothing and reports trn=0.
			assertTrue(ask(a, "<US key=\"  \"/>").contains(" trn=\"0\""));
			ask(a, "<US key=\"i5p\"/>");
			// A US without a key after the i5p search still returns just i5pf, so the last key
			// stays in use for the next request.
			assertTrue(ask(a, "<US rpp=\"5\"/>").contains(" trn=\"1\"><u un=\"i5pf\""));
		}
	}

	@Test
	public void onlineListPagesTheGroupsSites() throws Exception {
		try (XmlClient ann = login("i5ann", "pw"); XmlClient dan = login("i5dan", "pw")) {
			// Page 3 at 100 per page is beyond the end and comes back as page 0 of 1.
			final String all = ask(ann, "<UL rpp=\"100\" pn=\"3\"/>");
			assertTrue(all, all.contains(" pn=\"0\" tpn=\"1\"") && all.contains("<u n=\"i5ann\"") && all.contains("<u n=\"i5dan\""));
			// un finds one site regardless of case, with the default of 50 rows per page.
			assertTrue(ask(ann, "<UL un=\"I5DAN\"/>").contains(" rpp=\"50\" pn=\"0\" tpn=\"1\" trn=\"1\"><u n=\"i5dan\""));
		}
	}

	@Test
	public void unlicensedModulesAreWarnedAtGroupLoad() {
		assertTrue(loadOutput, loadOutput.contains("audio-video module license to set audio-video to \"On\" --  i5g"));
		assertTrue(loadOutput.contains("file-transfer module license to set file-transfer to \"On\" --  i5g"));
		final Group g = ChatApp.getGroupManager().getGroup("i5g");
		// The settings turned both modules on, yet the loaded group has them off.
		assertFalse(g.getAudioVideo().isAudioEnabled() || g.getAudioVideo().isVideoEnabled());
		assertFalse(g.getFileTransfer().isEnabled());
	}

	@Test
	public void clientConfigLoaderLogsAndReturnsNullWithoutDefault() {
		final StringWriter log = new StringWriter();
		final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(ClientConfigLoader.class).addAppender(appender);
		try {
			// A BaseAccessControl with no default gives null and logs an error.
			assertNull(new ClientConfigLoader(new BaseAccessControl()).getConfig(true));
		} finally {
			Logger.getLogger(ClientConfigLoader.class).removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().startsWith("ERROR - load client configuration error: "));
		// a default that the context neither lets invite nor join is not loaded
		for (final boolean join : new boolean[] { false, true }) {
			final ClientConfigLoader loader = new ClientConfigLoader(new BaseAccessControl() {
				@Override
				public MessageParams getDefault() {
					return new MessageDecoder().parse("<CONFIG/>".getBytes());
				}

				@Override
				public boolean canJoin(final MessageParams node) {
					return join;
				}
			});
			// Only the context that allows joining gets the config back.
			assertEquals(join, loader.getConfig(true) != null);
		}
	}

	@Test
	public void translatorConvertsNamesAndFlags() {
		final ClientConfigLoader t = new ClientConfigLoader(new BaseAccessControl());
		final MessageDecoder xml = new MessageDecoder();
		final MessageParams local = t.toLocal(xml.parse(("<CONFIG><language value=\"en\"/><displayHelp value=\"true\"/>"
				+ "<item value=\"x\"/><logo src=\"l.png\" enable=\"false\"/><other a=\"b\"/></CONFIG>").getBytes()));
		// toLocal turns known names into short codes and true or false into 1 or 0; item's value
		// becomes its text, and the unknown element other passes through unchanged.
		assertEquals("<b4 a0=\"en\" a8=\"1\"><b7>x</b7><a2 b5=\"l.png\" c5=\"0\"/><other a=\"b\"/></b4>", local.toString());
		final MessageParams remote = t.toRemote(xml.parse("<b4 a0=\"en\" a8=\"1\"><b7 b5=\"s\" c0=\"1\"/><b3 c5=\"1\"/></b4>".getBytes()));
		// toRemote reverses the mapping, so b3 with c5=1 comes back as ad enable="true".
		assertEquals("<CONFIG><language value=\"en\"/><displayHelp value=\"true\"/><item src=\"s\" type=\"1\"/><ad enable=\"true\"/></CONFIG>",
				remote.toString());
		final MessageParams old = xml.parse("<x><ad a=\"1\"><o/></ad><logo a=\"1\" b=\"2\"><o/></logo></x>".getBytes());
		final MessageParams merged = t.mergeInto(xml.parse("<x><ad a=\"9\"><n/></ad><logo a=\"8\" c=\"3\"><n/></logo></x>".getBytes()), old, true);
		// With true, ad is taken whole from the new tree; logo keeps its old attributes and
		// children, takes only a=8 from the new one and drops the new-only c.
		assertEquals("<x><ad a=\"9\"><n/></ad><logo a=\"8\" b=\"2\"><o/></logo></x>", merged.toString());
	}

	@Test
	public void languageAndColourEditsStayInMemoryWhenTheFileCannotBeWritten() throws Exception {
		// Directories with these file names make writing the files fail; mkdirs returning true
		// shows they did not exist yet.
		assertTrue(new File("conf/lang/i5ro.xml").mkdirs() && new File("conf/color/i5ro.xml").mkdirs());
		try (XmlClient a = login("admin", "admin")) {
			assertTrue(ask(a, "<LANG ndn=\"FRIENDLIST\" n=\"i5ro\" a0=\"Bine\"/>").endsWith(" r=\"0\"/>"));
			// The edit is still answered in memory, read back here through the CHATWINDOW node.
			assertTrue(ask(a, "<GLANG ndn=\"CHATWINDOW\" n=\"i5ro\"/>").contains(" a0=\"Bine\" a1=\"Add\""));
			assertTrue(ask(a, "<COLOR ndn=\"FRIENDLIST\" n=\"i5ro\" bg=\"1\"/>").endsWith(" r=\"0\"/>"));
			final Group g = ChatApp.getGroupManager().getGroup("i5g");
			assertEquals("1", g.getColorConfiguration().getColorConfig("i5ro").getChild("FRIENDLIST").get("bg").getValue());
		} finally {
			// delete removes the empty directories again.
			new File("conf/lang/i5ro.xml").delete();
			new File("conf/color/i5ro.xml").delete();
		}
	}
}
