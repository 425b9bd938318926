/*
 * Drives the server's HTTP data API end to end over raw sockets. Class setup starts the shared
 * test server, writes and loads group i6g with its data API switched On, hooks a log4j appender
 * onto two handlers, and starts a second socket transport whose dispatcher serves two extra paths.
 * Each test sets ChatApp.mode to 2 and afterwards restores it, then waits for the group's sites to
 * empty so one test's logins do not leak into the next. Requests go through http(), which marks a
 * server close with "<closed>"; body() and assertStatus() check that shape, and pushes are
 * observed through XmlClient logins.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.WriteFuture;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.handler.multiton.SingleSessionIoHandlerDelegate;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.core.http.StatusHttpResponse;
import com.topcmm.jchat.ChatApp;

/**
 * The HTTP data API against the running server, on group "i6g" whose data API
 * is On (query password "qp", push password "pp", host 127.0.0.1); service mode 2 so that the
 * group parameter is honoured.
 */
public class HttpApiTest {
	/**
	 * Selects group i6g; the server honours it only in modes 2 and 3, as
	 * queryAndPushRulesCheckPasswordHostAndGroup shows by switching to mode 1.
	 */
	private static final String GROUP_PARAM = "group=i6g&";
	/**
	 * Filled by the i6echo handler on the transport's thread; a blocking queue lets a test wait
	 * with poll and a timeout rather than racing that thread.
	 */
	private static final BlockingQueue<HttpRequest> CAUGHT = new LinkedBlockingQueue<HttpRequest>();
	/**
	 * A StringBuffer, because the appender may append from server threads while a test reads it;
	 * tests reset it with setLength(0) right before the call whose log line they assert.
	 */
	private static final StringBuffer LOG = new StringBuffer();
	/**
	 * Writes one "LEVEL message" line per event; it uses no layout, so requiresLayout returns
	 * false and close has nothing to release.
	 */
	private static final AppenderSkeleton APPENDER = new AppenderSkeleton() {
		protected void append(final LoggingEvent e) {
			LOG.append(e.getLevel()).append(' ').append(e.getRenderedMessage()).append('\n');
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};
	/**
	 * Second transport, started in start() and disposed in stop(); its port comes from
	 * TestServer.freePort().
	 */
	private static SocketTransport own;
	/**
	 * The mode found before each test, kept so restore() can put it back.
	 */
	private int mode;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		final Path groups = Paths.get("conf", "groups");
		// With (?s), .* also matches newlines, so the whole Off element, nested hosts included, is
		// replaced; being greedy, it runs to the last closing data-api tag. If default.xml has no
		// such element, the text is copied unchanged.
		final String xml = new String(Files.readAllBytes(groups.resolve("default.xml")), UTF_8).replaceAll(
				"(?s)<data-api enable=\"Off\">.*</data-api>", "<data-api enable=\"On\"><query-allow-access-from password=\"qp\">"
						+ "<host>127.0.0.1</host></query-allow-access-from><push-allow-access-from password=\"pp\">"
						+ "<host>127.0.0.1</host></push-allow-access-from></data-api>");
		Files.write(groups.resolve("i6g.xml"), xml.getBytes(UTF_8));
		assertTrue(ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup("i6g")));
		// Lets the upload and unknown-path tests assert on the ERROR lines these two handlers log.
		Logger.getLogger(UploadHandler.class).addAppender(APPENDER);
		Logger.getLogger(UnknownServiceHandler.class).addAppender(APPENDER);
		// a second data API wired as ChatServer.main wires its own, for the handler nothing registers
		final ValueStore paths = new ValueStore();
		// Reached only when the base class lets the request through:
		// httpRequestHandlerAnswersOnlyAdminsInModeThree gets 403 outside mode 3 and "ok" in it.
		paths.put("i6admin", new HttpRequestHandler() {
			protected void respond(final HttpConnection source, final HttpRequest request, final MutableHttpResponse response) {
				response.setContent(IoBuffer.wrap("ok".getBytes(UTF_8)));
				source.send(response);
			}
		});
		// Queues the parsed request, then closes the connection, so http() returns at once with
		// "<closed>" instead of waiting out its read timeout.
		paths.put("i6echo", (c, m) -> {
			CAUGHT.add((HttpRequest) m);
			c.close();
		});
		final NameDispatcher names = new NameDispatcher();
		names.setAttributes(paths);
		final HandlerChain chain = new HandlerChain();
		chain.addHandler(names);
		own = new SocketTransport();
		own.setHost("127.0.0.1");
		own.setPort(TestServer.freePort());
		// Each new session gets its own HttpConnection, and all of them share the one chain built
		// above.
		own.setIoHandler(new SingleSessionIoHandlerDelegate(s -> new HttpConnection(s, chain)));
		own.start();
	}

	@AfterClass
	public static void stop() {
		Logger.getLogger(UploadHandler.class).removeAppender(APPENDER);
		Logger.getLogger(UnknownServiceHandler.class).removeAppender(APPENDER);
		// Disposing the acceptor releases the port bound by own.start().
		own.getAcceptor().dispose();
	}

	@Before
	public void modeTwo() {
		this.mode = ChatApp.mode;
		ChatApp.mode = 2;
	}

	@After
	public void restore() throws Exception {
		ChatApp.mode = this.mode;
		// Waits up to 50 × 100 ms = 5 s for the clients closed by try-with-resources to leave i6g,
		// so the next test starts with no sites.
		for (int i = 0; i < 50 && group().getSites().length > 0; i++) {
			Thread.sleep(100);
		}
	}

	private static Group group() {
		return ChatApp.getGroupManager().getGroup("i6g");
	}

	/** Raw exchange; the reply ends in "<closed>" when the server closed the connection. */
	private static String http(final int port, final String... parts) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// The 1.5 s read timeout decides "still open": a reply that is not followed by a close
			// within it comes back without the marker.
			s.setSoTimeout(1500);
			for (final String p : parts) {
				s.getOutputStream().write(p.getBytes(UTF_8));
				s.getOutputStream().flush();
				// The 100 ms pause lets each piece arrive on its own, so a test can split a body
				// across two writes.
				Thread.sleep(100);
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final InputStream in = s.getInputStream();
			try {
				// Reads byte by byte until read returns -1 at the server's close; on a timeout the
				// bytes read so far are kept and no marker is added.
				for (int b; (b = in.read()) >= 0;) {
					out.write(b);
				}
				out.write("<closed>".getBytes(UTF_8));
			} catch (SocketTimeoutException e) {
				// still open
			}
			return new String(out.toByteArray(), UTF_8);
		}
	}

	private static String get(final String pathQuery) throws Exception {
		return http(TestServer.httpPort, "GET /" + pathQuery + " HTTP/1.1\r\nHost: x\r\n\r\n");
	}

	private static String post(final int port, final String pathQuery, final String type, final String body) throws Exception {
		// Content-Length counts UTF-8 bytes, not chars: a body holding "é" has length 1 but sends
		// 2 bytes.
		return http(port, "POST /" + pathQuery + " HTTP/1.1\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.getBytes(UTF_8).length + "\r\n\r\n" + body);
	}

	/** The body of a 200 reply after which the server closed. */
	private static String body(final String reply) {
		assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n") && reply.endsWith("<closed>"));
		// Skips the 4-byte CRLFCRLF that ends the headers and drops the 8 chars of "<closed>"; for
		// "...\r\n\r\n0<closed>" the result is "0".
		return reply.substring(reply.indexOf("\r\n\r\n") + 4, reply.length() - 8);
	}

	private static void assertStatus(final int code, final String pathQuery) throws Exception {
		final String reply = get(pathQuery);
		assertTrue(reply, reply.startsWith("HTTP/1.1 " + code + " ") && reply.endsWith("<closed>"));
	}

	private static XmlClient login(final String name) throws IOException {
		final XmlClient c = new XmlClient();
		c.send("<Init/>");
		c.send("<LOGIN u=\"" + name + "\" gn=\"i6g\"/>");
		final String reply = c.read("LOGIN");
		// st="0" after the echoed user and group is the expected successful login.
		assertTrue(reply, reply.startsWith("<LOGIN u=\"" + name + "\" gn=\"i6g\" st=\"0\""));
		return c;
	}

	/** The next presence of user "of", skipping others. */
	private static String presence(final XmlClient c, final String of) throws IOException {
		String f;
		// Skips "u" frames for other users; if read returns null, the loop stops and null is
		// returned.
		while ((f = c.read("u")) != null && !f.startsWith("<u n=\"" + of + "\"")) {
		}
		return f;
	}

	@Test
	public void onlineUsersListsTheGroupsSites() throws Exception {
		try (XmlClient ann = login("i6ann")) {
			// The username is sent as I6ANN, yet the listing shows i6ann online with its address.
			final String r = get("onlineusers.xml?" + GROUP_PARAM + "apipwd=qp&username=I6ANN");
			assertTrue(r, r.contains("\r\nContent-Type: text/xml; charset=UTF-8\r\n") && r.contains("\r\nCache-Control: no-cache\r\n"));
			assertTrue(r, body(r).startsWith("<onlineusers rpp=\"50\" pn=\"0\" tpn=\"1\" trn=\"1\"><u n=\"i6ann\" st=\"0\" ip=\"127.0.0.1\""));
		}
	}

	@Test
	public void clientStatCountsTheGroup() throws Exception {
		try (XmlClient ann = login("i6ann")) {
			// The counters come from the periodic task, so the test refreshes them itself before
			// querying.
			group().getStatistics().refresh(); // the step of the periodic cleanup task
			final String r = body(get("clientstat.xml?" + GROUP_PARAM + "apipwd=qp"));
			assertTrue(r, r.startsWith("<clientstat><c n=") && r.contains("<c n=\"online\" v=\"1\"/>") && r.contains("<c n=\"guests\" v=\"1\"/>"));
		}
	}

	@Test
	public void addFriendPutsTheFriendInTheList() throws Exception {
		try (XmlClient ann = login("i6ann"); XmlClient bob = login("i6bob")) {
			// Push calls answer "0" on success and "1" on failure, here for the unknown user
			// i6nobody; ann also receives an NF frame for her new friend.
			assertEquals("0", body(get("addfriend?" + GROUP_PARAM + "apipwd=pp&username=i6ann&friendusername=i6bob")));
			assertTrue(ann.read("NF").startsWith("<NF n=\"i6bob\" gn=\"general\" st=\"0\""));
			assertEquals("1", body(get("addfriend?" + GROUP_PARAM + "apipwd=pp&username=i6nobody&friendusername=i6bob")));
		}
	}

	@Test
	public void friendActionAddsAndRemovesWithNotice() throws Exception {
		try (XmlClient ann = login("i6ann")) {
			// Each action sends ann a DF notice whose r echoes it: 0 on the add, 1 on the remove;
			// the non-numeric action x answers "1".
			assertEquals("0", body(get("friendaction?" + GROUP_PARAM + "apipwd=pp&username=i6ann&friendusername=i6carl&action=0")));
			assertEquals("<DF gn=\"general\" from=\"i6carl\" to=\"i6ann\" r=\"0\"/>", ann.read("DF"));
			assertEquals("0", body(get("friendaction?" + GROUP_PARAM + "apipwd=pp&username=i6ann&friendusername=i6carl&action=1")));
			assertEquals("<DF gn=\"general\" from=\"i6carl\" to=\"i6ann\" r=\"1\"/>", ann.read("DF"));
			assertEquals("1", body(get("friendaction?" + GROUP_PARAM + "apipwd=pp&username=i6ann&friendusername=i6carl&action=x")));
		}
	}

	@Test
	public void blockFriendBlocksAndUnblocks() throws Exception {
		try (XmlClient ann = login("i6ann"); XmlClient bob = login("i6bob")) {
			assertEquals("0", body(get("blockfriend?" + GROUP_PARAM + "apipwd=pp&username=i6ann&friendusername=i6bob&action=0")));
			assertEquals("<BLK fn=\"i6bob\" act=\"0\" toulv=\"0\" r=\"0\"/>", ann.read("BLK"));
			// After the block, bob sees ann with st="1"; after the unblock, st="0" again; a second
			// unblock answers "1".
			assertTrue(presence(bob, "i6ann").startsWith("<u n=\"i6ann\" st=\"1\""));
			assertEquals("0", body(get("blockfriend?" + GROUP_PARAM + "apipwd=pp&username=i6ann&friendusername=i6bob&action=1")));
			assertEquals("<BLK fn=\"i6bob\" act=\"1\" toulv=\"0\" r=\"0\"/>", ann.read("BLK"));
			assertTrue(presence(bob, "i6ann").startsWith("<u n=\"i6ann\" st=\"0\""));
			assertEquals("1", body(get("blockfriend?" + GROUP_PARAM + "apipwd=pp&username=i6ann&friendusername=i6bob&action=1")));
		}
	}

	@Test
	public void updateProfileFromAFormBodyReachesUserAndFriends() throws Exception {
		try (XmlClient ann = login("i6ann"); XmlClient bob = login("i6bob")) {
			assertEquals("0", body(get("addfriend?" + GROUP_PARAM + "apipwd=pp&username=i6ann&friendusername=i6bob")));
			final String form = "application/x-www-form-urlencoded";
			// The group comes from the query and the other parameters from the form body; %40
			// decodes to @.
			assertEquals("0", body(post(TestServer.httpPort, "updateprofile?group=i6g", form, "apipwd=pp&username=i6ann&email=a%40b&gender=1")));
			final String own = presence(ann, "i6ann");
			assertTrue(own, own.startsWith("<u n=\"i6ann\"") && own.contains(" eml=\"a@b\"") && own.contains(" gd=\"1\"") && own.endsWith(" r=\"0\"/>"));
			final String seen = presence(bob, "i6ann");
			// ann's own frame ends with r="0", while the copy bob receives as a friend carries no
			// r="0".
			assertTrue(seen, seen.contains(" eml=\"a@b\"") && !seen.contains(" r=\"0\""));
			assertEquals("1", body(post(TestServer.httpPort, "updateprofile?group=i6g", form, "apipwd=pp&username=i6nobody&email=x")));
		}
	}

	@Test
	public void loginAddsASavedSuperAdmin() throws Exception {
		// Login is only granted in mode 3; a second login of the same name answers "1", and the
		// first one persists the user into conf/server.xml with md5 On.
		ChatApp.mode = 3;
		assertEquals("0", body(get("login?username=i6root&password=pw")));
		assertTrue(ChatApp.isSuperAdmin("i6root"));
		final String saved = new String(Files.readAllBytes(Paths.get("conf", "server.xml")), UTF_8);
		assertTrue(saved, saved.contains("<user name=\"i6root\" passwd=\"8f455db12bc0344f63fdd22900915534\" md5=\"On\"/>"));
		assertEquals("1", body(get("login?username=i6root&password=pw")));
	}

	@Test
	public void loginNeedsModeThreeTheServerPasswordAndAnAllowedHost() throws Exception {
		// Still in mode 2 from modeTwo(), so the same login is refused.
		assertEquals("1", body(get("login?username=i6su&password=pw")));
		ChatApp.mode = 3;
		final ApiAccess rule = ChatApp.getAdminConfig();
		final String password = rule.getApiPassword();
		final List<String> hosts = rule.getAllowedHosts();
		// The rule and its host list are the server's live objects, so a copy is kept and restored
		// in finally for the other tests.
		final String[] before = hosts.toArray(new String[0]);
		try {
			rule.setPassword("sp");
			assertEquals("1", body(get("login?username=i6su&password=pw&apipwd=bad")));
			hosts.clear();
			hosts.add("10.1.2.3");
			assertEquals("1", body(get("login?username=i6su&password=pw&apipwd=sp")));
			hosts.add("localhost");
			assertEquals("0", body(get("login?username=i6su&password=pw&apipwd=sp")));
		} finally {
			rule.setPassword(password);
			hosts.clear();
			hosts.addAll(Arrays.asList(before));
		}
	}

	@Test
	public void groupCacheUploadIsAnsweredButNotSavedWithoutFileTransfer() throws Exception {
		LOG.setLength(0);
		final String body = "--xy\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nhello\r\n--xy--\r\n";
		// Answered with an empty 200 body and a close although saving fails: the log shows
		// permission denied, no file appears and groupcache/index.html is still there.
		assertEquals("", body(post(TestServer.httpPort, "groupcache?g=i6g&fn=a.txt", "multipart/form-data; boundary=xy", body)));
		assertTrue(LOG.toString(), LOG.toString().contains("ERROR Upload failed:java.lang.Exception: permission denied"));
		assertFalse(new File("groupcache/i6g/a.txt").exists());
		assertTrue(new File("groupcache/index.html").exists());
	}

	@Test
	public void unknownPathIsLoggedAndLeftOpen() throws Exception {
		LOG.setLength(0);
		// An empty string means no bytes and no close within the 1.5 s timeout; the handler only
		// logs the request line.
		assertEquals("", get("i6nothing?x=1"));
		assertTrue(LOG.toString(), LOG.toString().contains("ERROR Error message processing from :127.0.0.1 ,service not found -- GET /i6nothing?x=1"));
	}

	@Test
	public void queryAndPushRulesCheckPasswordHostAndGroup() throws Exception {
		String r = get("onlineusers.xml?" + GROUP_PARAM + "apipwd=bad");
		// A refusal carries the request path and query as its reason phrase; an unknown group gets
		// 404 in the same form.
		assertTrue(r, r.startsWith("HTTP/1.1 403 DataAPI request: \"/onlineusers.xml?group=i6g&apipwd=bad\"\r\n") && r.endsWith("<closed>"));
		r = get("addfriend?group=i6none&apipwd=pp");
		assertTrue(r, r.startsWith("HTTP/1.1 404 DataAPI request: \"/addfriend?group=i6none&apipwd=pp\"\r\n") && r.endsWith("<closed>"));
		assertStatus(403, "addfriend?" + GROUP_PARAM + "apipwd=qp");
		// The query password works only for query paths (addfriend with qp is 403), and spaces
		// around it, sent as %20, are tolerated.
		assertStatus(200, "onlineusers.xml?" + GROUP_PARAM + "apipwd=%20qp%20");
		// outside modes 2 and 3 the group parameter is ignored: group "default", whose data API is Off
		ChatApp.mode = 1;
		assertStatus(403, "onlineusers.xml?" + GROUP_PARAM + "apipwd=qp");
		assertStatus(403, "clientstat.xml?group=i6none&apipwd=qp");
		ChatApp.mode = 3;
		assertStatus(200, "clientstat.xml?" + GROUP_PARAM + "apipwd=qp");
		final List<String> hosts = group().getPushApi().getAllowedHosts();
		try {
			hosts.clear();
			hosts.add("10.1.2.3");
			assertStatus(403, "addfriend?" + GROUP_PARAM + "apipwd=pp");
			hosts.add("localhost");
			assertStatus(200, "addfriend?" + GROUP_PARAM + "apipwd=pp");
			// With the push password set to empty, any apipwd is accepted.
			group().getPushApi().setPassword("");
			assertStatus(200, "addfriend?" + GROUP_PARAM + "apipwd=anything");
		} finally {
			// Puts back the host and password that start() wrote, since restore() resets only the
			// mode.
			hosts.clear();
			hosts.add("127.0.0.1");
			group().getPushApi().setPassword("pp");
		}
	}

	private static String encode(final int flag) throws Exception {
		final StatusHttpResponse response = new StatusHttpResponse(flag);
		response.setContent(IoBuffer.wrap("abc".getBytes(UTF_8)));
		final IoBuffer[] out = new IoBuffer[1];
		// The encoder runs with a null session; the output only captures the buffer written, and
		// mergeAll and flush are no-ops.
		new HttpResponseEncoder().encode(null, response, new ProtocolEncoderOutput() {
			public void write(final Object o) {
				out[0] = (IoBuffer) o;
			}

			public void mergeAll() {
			}

			public WriteFuture flush() {
				return null;
			}
		});
		// Decodes the captured buffer's NIO view as UTF-8 text.
		return UTF_8.decode(out[0].buf()).toString();
	}

	@Test
	public void statusResponseIsEncodedAsItsBodyOnly() throws Exception {
		// Flag 1 writes only the content; flag 0 writes a full 200 response whose Content-Length 3
		// is the byte count of "abc".
		assertEquals("abc", encode(1));
		assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc", encode(0));
	}

	@Test
	public void httpRequestHandlerAnswersOnlyAdminsInModeThree() throws Exception {
		final String forbidden = http(own.getPort(), "GET /i6admin?x=1 HTTP/1.1\r\n\r\n");
		// The refusal echoes the path with its query, has Content-Length 0 and is followed by a
		// close.
		assertEquals("HTTP/1.1 403 DataAPI request: \"/i6admin?x=1\"\r\nContent-Length: 0\r\n\r\n<closed>", forbidden);
		ChatApp.mode = 3;
		assertEquals("ok", body(http(own.getPort(), "GET /i6admin HTTP/1.1\r\n\r\n")));
	}

	@Test
	public void requestsAreParsedFromQueryFormBodyAndMultipart() throws Exception {
		// sent in two pieces: the decoder waits for the whole body
		http(own.getPort(), "POST /i6echo?a=1&b=x%20y&a=2 HTTP/1.1\r\nCONTENT-type: application/x-www-form-urlencoded\r\n"
				+ "Content-Length: 9\r\n\r\nc=3", "&d=e+f");
		HttpRequest q = CAUGHT.poll(2, TimeUnit.SECONDS);
		assertNotNull(q);
		// Content-Length 9 covers "c=3&d=e+f" (3 + 6 bytes) across the two writes, and the
		// mixed-case CONTENT-type is still honoured. For the repeated a the first value 1 wins,
		// while %20 in the query and + in the body both decode to a space.
		assertEquals("1", q.getParameter("a"));
		assertEquals("x y", q.getParameter("b"));
		assertEquals("3", q.getParameter("c"));
		assertEquals("e f", q.getParameter("d"));
		assertEquals("9", q.getHeader("content-length"));
		// The raw form body stays available as content with all 9 bytes remaining, and headers are
		// looked up case-insensitively.
		assertEquals(9, ((IoBuffer) q.getContent()).remaining());
		final String body = "--xy\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nhello\r\n--xy--\r\n";
		post(own.getPort(), "i6echo?g=i6g", "multipart/form-data; boundary=xy", body);
		q = CAUGHT.poll(2, TimeUnit.SECONDS);
		// Multipart fields do not become parameters; the parser yields the part's filename as key
		// and its data as value.
		assertNull(q.getParameter("file"));
		Outcome o = new MultipartFormParser().parseMultipart(q);
		assertNull(o.getError());
		assertEquals("a.txt", o.getKey());
		assertEquals("hello", o.getValue());
		// With an fn query parameter, the key becomes b.txt although the part's filename is a.txt.
		post(own.getPort(), "i6echo?fn=b.txt", "multipart/form-data; boundary=xy", body);
		assertEquals("b.txt", new MultipartFormParser().parseMultipart(CAUGHT.poll(2, TimeUnit.SECONDS)).getKey());
		// A text/plain body is not multipart, so the parser gives an error and no key.
		post(own.getPort(), "i6echo", "text/plain", body);
		o = new MultipartFormParser().parseMultipart(CAUGHT.poll(2, TimeUnit.SECONDS));
		assertTrue(o.getKey() == null && o.getError() != null);
	}
}
