/*
 * Exercises logins over the XML socket against the shared test server in group default and in two
 * groups copied from default.xml: i3url, switched to URL authentication against an in-process HTTP
 * server, and i3lim, whose connection limit is raised from 0 to 1. The fake auth server records
 * each query in ASKED and answers according to the username, which lets the tests map auth replies
 * to LOGIN result codes, user levels and name retries. Tests drive Init and LOGIN through
 * XmlClient, then check reply attributes, ERR frames and whether the socket was closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.topcmm.jchat.ChatApp;

/** Logins over the XML socket (group "default", a URL group i3url, a limit group i3lim). */
public class LoginTest {
	/**
	 * Bound to port 0 so that the system picks a free port; the chosen port is read back through
	 * getAddress() when i3url.xml is written.
	 */
	private static HttpServer auth;
	/** "username=..&password=.." of each auth URL request. */
	private static final List<String> ASKED = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		auth.createContext("/", x -> {
			final String q = x.getRequestURI().getQuery();
			ASKED.add(q);
			// Keeps the value of a leading username parameter; if the query does not start with
			// it, the whole query remains and the default reply "0" follows.
			final String u = q.replaceAll("^username=([^&]*).*", "$1");
			// Names starting with i3c and sent with an empty password get "4"; i3u2, i3u5, i3u25
			// and i3uabc get "2", "5|x", "25" and "abc"; every other name gets "0".
			final String body = u.startsWith("i3c") && q.endsWith("password=") ? "4"
					: u.equals("i3u2") ? "2" : u.equals("i3u5") ? "5|x" : u.equals("i3u25") ? "25" : u.equals("i3uabc") ? "abc" : "0";
			// body.length() counts chars, which equals the byte count here because every reply is
			// ASCII.
			x.sendResponseHeaders(200, body.length());
			x.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
			x.close();
		});
		auth.start();
		final String xml = new String(Files.readAllBytes(Paths.get("conf/groups/default.xml")), StandardCharsets.UTF_8);
		// Switches the auth mode text from NONE to URL and replaces the auth-url element, whether
		// self-closing or with content, with one that points at the fake server.
		Files.write(Paths.get("conf/groups/i3url.xml"), xml.replace(">NONE<", ">URL<")
				.replaceAll("(?s)<auth-url[^>]*?(/>|>.*?</auth-url>)",
						"<auth-url charset=\"UTF-8\">http://127.0.0.1:" + auth.getAddress().getPort() + "/a</auth-url>")
				.getBytes(StandardCharsets.UTF_8));
		// The connection limit changes from 0 to 1, so i3lim admits one session;
		// loginBeyondTheConnectionLimitIsRefused relies on that.
		Files.write(Paths.get("conf/groups/i3lim.xml"), xml.replaceAll("<max-connection>0<", "<max-connection>1<")
				.getBytes(StandardCharsets.UTF_8));
		assertTrue(ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup("i3url")));
		assertTrue(ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup("i3lim")));
	}

	@AfterClass
	public static void stop() {
		// Both groups are stopped before the fake server goes, and each class setup writes their
		// XML files afresh.
		ChatApp.getGroupManager().stopGroup(ChatApp.getGroupManager().getGroup("i3url"));
		ChatApp.getGroupManager().stopGroup(ChatApp.getGroupManager().getGroup("i3lim"));
		auth.stop(0);
	}

	/** Init + LOGIN with the given attributes; the LOGIN reply. */
	static String login(final XmlClient c, final String attributes) throws Exception {
		c.send("<Init/>");
		c.send("<LOGIN " + attributes + "/>");
		return c.read("LOGIN");
	}

	static String mcsid(final String reply) {
		// Returns the digits of the mcsid attribute and fails the test if the reply has none.
		final Matcher m = Pattern.compile(" mcsid=\"(\\d+)\"").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	@Test
	public void guestGetsItsStatusAndATakenNameIsRetriedWithDigits() throws Exception {
		try (XmlClient a = new XmlClient(); XmlClient b = new XmlClient()) {
			final String r = login(a, "u=\"i3ann\"");
			assertTrue(r, r.matches("<LOGIN u=\"i3ann\" st=\"0\" ip=\"127\\.0\\.0\\.1\" country=\"Localhost\" pspt=\"[-0-9a-f]{36}\" ulv=\"1\""
					+ " nk=\"i3ann\" eml=\"\" lct=\"\" bt=\"0\" gd=\"0\" avt=\"\" psnmsg=\"\" mcsid=\"\\d+\"><FL/></LOGIN>"));
			final String retried = login(b, "u=\"i3ann\"");
			// A second guest asking for a name in use is admitted at level 1 under that name plus
			// 1 to 4 digits.
			assertTrue(retried, retried.matches(".* ulv=\"1\" nk=\"i3ann\\d{1,4}\" .*"));
		}
	}

	@Test
	public void groupAdminIsVerifiedAndKeepsItsName() throws Exception {
		try (XmlClient a = new XmlClient()) {
			final String r = login(a, "u=\"admin\" pwd=\"admin\"");
			assertTrue(r, r.contains(" ulv=\"5\" nk=\"admin\" ") && r.contains("<FL/>"));
		}
	}

	@Test
	public void refusedLoginsGetTheirCodes() throws Exception {
		try (XmlClient a = new XmlClient()) {
			// The refusals seen here: 4 for i3bob with a password, 8 for a name with a space, and
			// 2 for admin with a wrong password; later LOGINs on the same socket need no new Init.
			assertEquals("<LOGIN u=\"i3bob\" pwd=\"x\" result=\"4\"/>", login(a, "u=\"i3bob\" pwd=\"x\""));
			a.send("<LOGIN u=\"a b\"/>");
			assertEquals("<LOGIN u=\"a b\" result=\"8\"/>", a.read("LOGIN"));
			a.send("<LOGIN u=\"admin\" pwd=\"bad\"/>");
			assertEquals("<LOGIN u=\"admin\" pwd=\"bad\" result=\"2\"/>", a.read("LOGIN"));
			// a guest named like an admin is retried under another name
			a.send("<LOGIN u=\"admin\"/>");
			final String r = a.read("LOGIN");
			assertTrue(r, r.matches(".* ulv=\"1\" nk=\"admin\\d{1,4}\" .*"));
		}
	}

	@Test
	public void urlLoginsFollowTheAuthUrlReply() throws Exception {
		try (XmlClient a = new XmlClient(); XmlClient b = new XmlClient(); XmlClient c = new XmlClient()) {
			final String r = login(a, "u=\"i3u0\" pwd=\"k\" gn=\"i3url\"");
			// Auth reply "0" gives level 0 under the requested name, ITGD then reports itgd="1",
			// and the fake server saw the name and password as sent.
			assertTrue(r, r.contains(" ulv=\"0\" nk=\"i3u0\" ") && r.contains("<FL/>"));
			a.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"1\"/>", a.read("ITGD"));
			assertTrue(ASKED.contains("username=i3u0&password=k"));
			final String levelFive = login(b, "u=\"i3u5\" pwd=\"k\" gn=\"i3url\" nk=\"Five\"");
			// Reply "5|x" gives level 5 with cp="x", and the requested nickname Five is kept.
			assertTrue(levelFive, levelFive.contains(" cp=\"x\" ") && levelFive.contains(" ulv=\"5\"") && levelFive.contains(" nk=\"Five\""));
			// Reply "2" gives result 2, "25" gives 3 and "abc" gives 14; an auth URL on a free
			// port with nothing listening gives 13, and the URL is restored afterwards.
			assertTrue(login(c, "u=\"i3u2\" pwd=\"k\" gn=\"i3url\"").endsWith(" result=\"2\"/>"));
			c.send("<LOGIN u=\"i3u25\" pwd=\"k\" gn=\"i3url\"/>");
			assertTrue(c.read("LOGIN").endsWith(" result=\"3\"/>"));
			c.send("<LOGIN u=\"i3uabc\" pwd=\"k\" gn=\"i3url\"/>");
			assertTrue(c.read("LOGIN").endsWith(" result=\"14\"/>"));
			final Group g = ChatApp.getGroupManager().getGroup("i3url");
			final String url = g.getAuthUrl();
			g.setAuthUrl("http://127.0.0.1:" + TestServer.freePort() + "/a");
			try {
				c.send("<LOGIN u=\"i3u0\" pwd=\"k\" gn=\"i3url\"/>");
				assertTrue(c.read("LOGIN").endsWith(" result=\"13\"/>"));
			} finally {
				g.setAuthUrl(url);
			}
		}
	}

	@Test
	public void guestRetriesStackSuffixesAndEndWithThree() throws Exception {
		try (XmlClient a = new XmlClient()) {
			// the auth URL knows every name, so a guest (empty key) gets 2 and is retried twice
			assertEquals("<LOGIN u=\"i3gus\" gn=\"i3url\" result=\"3\"/>", login(a, "u=\"i3gus\" gn=\"i3url\""));
			// i3gus falls to the fake server's default reply "0"; its queries show the name tried
			// bare, then with digits, then with more digits added to the first suffixed name (the
			// \1 backreference), each with an empty password.
			final StringBuilder asked = new StringBuilder();
			for (final String q : ASKED) {
				if (q.startsWith("username=i3gus")) {
					asked.append(q).append(';');
				}
			}
			assertTrue(asked.toString(), asked.toString().matches(
					"username=i3gus&password=;username=i3gus(\\d{1,4})&password=;username=i3gus\\1\\d{1,4}&password=;"));
		}
	}

	@Test
	public void keyedLoginTakesOverAGuestsName() throws Exception {
		try (XmlClient guest = new XmlClient(); XmlClient keyed = new XmlClient()) {
			// The guest gets reply "4" (an i3c name with an empty password) and level 1; the keyed
			// login gets "0" and level 0 under the same name.
			assertTrue(login(guest, "u=\"i3carl\" gn=\"i3url\"").contains(" ulv=\"1\" nk=\"i3carl\" "));
			assertTrue(login(keyed, "u=\"i3carl\" pwd=\"k\" gn=\"i3url\"").contains(" ulv=\"0\" nk=\"i3carl\" "));
			// The displaced guest receives ERR r="1" and is then closed, leaving one session on
			// the i3carl site.
			assertEquals("<ERR r=\"1\"/>", guest.read());
			assertNull(guest.read());
			assertEquals(1, ChatApp.getGroupManager().getGroup("i3url").getSite("i3carl").getSessions().length);
		}
	}

	@Test
	public void loginBeyondTheConnectionLimitIsRefused() throws Exception {
		try (XmlClient a = new XmlClient(); XmlClient b = new XmlClient()) {
			assertTrue(login(a, "u=\"i3lima\" gn=\"i3lim\"").contains("<FL/>"));
			b.send("<Init/>");
			b.send("<LOGIN u=\"i3limb\" gn=\"i3lim\"/>");
			// Over the limit of 1, the second login gets ERR r="2" and the socket is closed; the
			// group log records the rejection.
			assertEquals("<ERR r=\"2\"/>", b.read());
			assertNull(b.read());
			assertTrue(new String(Files.readAllBytes(Paths.get("logs/i3lim/group.log")), StandardCharsets.UTF_8)
					.contains("Reject the connection -- reach the max connections for this group"));
		}
	}

	@Test
	public void chatWindowPairsWithItsMainSessionOnly() throws Exception {
		try (XmlClient main = new XmlClient(); XmlClient w = new XmlClient(); XmlClient w2 = new XmlClient();
				XmlClient bad = new XmlClient(); XmlClient w3 = new XmlClient(); XmlClient far = new XmlClient("127.0.0.3")) {
			// A chat window sends the main session's mcsid in Init, which is echoed with itgd="0";
			// its LOGIN then needs the same user plus an i attribute and gets an mcsid of its own.
			final String n = mcsid(login(main, "u=\"i3wan\""));
			w.send("<Init mcsid=\"" + n + "\"/>");
			assertEquals("<Init mcsid=\"" + n + "\" itgd=\"0\"/>", w.read());
			w.send("<LOGIN u=\"i3wan\" i=\"i3wbob\"/>");
			final String r = w.read("LOGIN");
			assertTrue(r, r.startsWith("<LOGIN u=\"i3wan\" i=\"i3wbob\" st=\"0\"") && r.endsWith("><FL/></LOGIN>") && !mcsid(r).equals(n));
			w2.send("<Init mcsid=\"" + n + "\"/>");
			w2.read("Init");
			// An i made only of a space is refused with result 9.
			w2.send("<LOGIN u=\"i3wan\" i=\" \"/>");
			assertEquals("<LOGIN u=\"i3wan\" i=\" \" result=\"9\"/>", w2.read("LOGIN"));
			// an unknown main session, or one logged in from another address: closed
			bad.send("<Init mcsid=\"1" + n + "\"/>");
			// Putting a "1" in front of the digits names a session that does not exist, and the
			// connection is closed.
			assertNull(bad.read());
			far.send("<LOGIN u=\"i3wfar\"/>");
			w3.send("<Init mcsid=\"" + mcsid(far.read("LOGIN")) + "\"/>");
			assertNull(w3.read());
		}
	}
}
