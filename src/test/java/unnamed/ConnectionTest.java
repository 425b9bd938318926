/*
 * Drives the server over real sockets with XmlClient and checks each result against replies, the
 * connection and session registries, and captured log lines. The log4j appender is attached to
 * four server loggers before any test runs and removed after the last one. It writes into one
 * StringBuffer that is never cleared, so checks search the whole history with contains. The Init
 * check, ping freshness and idle handling are set up by hand: lastActive is back-dated and the
 * monitor and cleanup tasks are run directly rather than waiting for their schedules.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.mina.common.IdleStatus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.topcmm.jchat.ChatApp;

/** Connection life, Init, ITGD, keep-alive, unknown and failing messages. */
public class ConnectionTest {
	private static final StringBuffer LOG = new StringBuffer();
	private static final AppenderSkeleton APPENDER = new AppenderSkeleton() {
		@Override
		protected void append(final LoggingEvent e) {
			LOG.append(e.getLevel()).append(' ').append(e.getRenderedMessage()).append('\n');
		}

		@Override
		public void close() {
		}

		// append builds its own line from the event, so log4j need not attach a layout.
		@Override
		public boolean requiresLayout() {
			return false;
		}
	};
	/**
	 * Only these loggers feed LOG; messages from other classes are not captured.
	 */
	private static final Class<?>[] LOGGED = { ServerHandler.class, IdleConnectionChecker.class,
			UnknownServiceHandler.class, DispatchErrorHandler.class };

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		for (final Class<?> c : LOGGED) {
			Logger.getLogger(c).addAppender(APPENDER);
		}
	}

	@AfterClass
	public static void stop() {
		for (final Class<?> c : LOGGED) {
			Logger.getLogger(c).removeAppender(APPENDER);
		}
	}

	/**
	 * Turns a LOGIN reply into its server-side connection by the mcsid LoginTest.mcsid extracts
	 * from it; the result is null once the registry has dropped that id.
	 */
	private static PairedConnection session(final String reply) {
		return ConnectionRegistry.lookup(LoginTest.mcsid(reply));
	}

	@Test
	public void connectionEventsOpenIdleFailAndClose() throws Exception {
		try (XmlClient far = new XmlClient("127.0.0.6"); XmlClient near = new XmlClient(); XmlClient bad = new XmlClient();
				XmlClient gone = new XmlClient()) {
			far.send("<LOGIN u=\"i3far\"/>");
			final PairedConnection farSession = session(far.read("LOGIN"));
			// The opening log line carries the peer's address, which is how the far connection is
			// picked out.
			assertTrue(LOG.toString(), LOG.toString().contains("INFO Connection opened [/127.0.0.6:"));
			assertTrue(ConnectionRegistry.connections.containsKey(farSession.getContext()));
			final PairedConnection nearSession = session(LoginTest.login(near, "u=\"i3near\""));
			// reader idle: a non-local connection is closed, a local one kept
			farSession.getContext().getIoSession().getFilterChain().fireSessionIdle(IdleStatus.READER_IDLE);
			nearSession.getContext().getIoSession().getFilterChain().fireSessionIdle(IdleStatus.READER_IDLE);
			// A null read means the server closed the socket rather than sending anything.
			assertNull(far.read());
			assertTrue(LOG.toString().contains("ERROR Connection idle [/127.0.0.6:"));
			near.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"0\"/>", near.read());
			// bad XML closes
			bad.send("<Init/>");
			// An unterminated tag after a valid Init makes the decoder fail, and the server drops
			// the connection.
			bad.send("<oops");
			assertNull(bad.read());
			// a closed connection ends its session and frees the name
			final String id = LoginTest.mcsid(LoginTest.login(gone, "u=\"i3gone\""));
			gone.close();
			// Cleanup after a client disconnect is not immediate, so this polls for up to 50 × 100
			// ms = 5 s before the asserts.
			for (int i = 0; i < 50 && ChatApp.getGroupManager().getGroup("default").getSite("i3gone") != null; i++) {
				Thread.sleep(100);
			}
			assertNull(ChatApp.getGroupManager().getGroup("default").getSite("i3gone"));
			assertNull(ConnectionRegistry.lookup(id));
			assertNull(SessionRegistry.find(id));
		}
	}

	@Test
	public void pendingConnectionsWithoutInitAreClosedByTheMonitor() throws Exception {
		try (XmlClient silent = new XmlClient(); XmlClient init = new XmlClient(); XmlClient twice = new XmlClient();
				XmlClient far = new XmlClient("127.0.0.7"); XmlClient noInit = new XmlClient()) {
			init.send("<Init/>");
			// Init alone gets no reply; silent(500) is true only if nothing arrives in that time.
			assertTrue(init.silent(500));
			// A second Init on the same connection closes it.
			twice.send("<Init/>");
			twice.send("<Init/>");
			assertNull(twice.read());
			far.send("<Init/>");
			assertNull(far.read());
			// a login without Init stays pending
			noInit.send("<LOGIN u=\"i3noinit\"/>");
			noInit.read("LOGIN");
			// Sleeps just over twenty seconds so that running the monitor by hand finds the silent
			// and noInit connections still pending and closes them, while init, which sent Init,
			// is kept.
			Thread.sleep(20100);
			new ConnectionMonitorTask().run();
			assertNull(silent.read());
			assertNull(noInit.read());
			init.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"0\"/>", init.read());
			assertTrue(LOG.toString().contains("ERROR connection without init, closed [127.0.0.1]"));
		}
	}

	@Test
	public void itgdQueryAnswersTheLoginMode() throws Exception {
		try (XmlClient a = new XmlClient()) {
			a.send("<Init/>");
			a.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"0\"/>", a.read());
			// A bare LOGIN with no user or group answers the same login-mode query as ITGD.
			a.send("<LOGIN/>");
			assertEquals("<LOGIN itgd=\"0\"/>", a.read());
		}
	}

	@Test
	public void pingsKeepSessionsAndSilentOnesAreCleanedUp() throws Exception {
		try (XmlClient main = new XmlClient(); XmlClient w = new XmlClient(); XmlClient quiet = new XmlClient()) {
			final String r = LoginTest.login(main, "u=\"i3ping\"");
			// w opens a window on main's session by passing main's mcsid in Init, then logs in
			// with the extra i attribute.
			w.send("<Init mcsid=\"" + LoginTest.mcsid(r) + "\"/>");
			w.send("<LOGIN u=\"i3ping\" i=\"i3pong\"/>");
			final PairedConnection[] s = { session(r), session(w.read("LOGIN")), session(LoginTest.login(quiet, "u=\"i3quiet\"")) };
			for (final PairedConnection p : s) {
				// Back-dates all three connections one second past the ping timeout; with
				// pingTimeout 60 that is 61,000 ms ago. Only connections that ping again before
				// cleanup count as active.
				p.setLastActive(System.currentTimeMillis() - ChatApp.pingTimeout * 1000L - 1000);
			}
			main.send("<Ping/>");
			w.send("<PingWD/>");
			// no reply to a ping; ITGD replies only mark that the pings were handled
			main.send("<ITGD/>");
			w.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"0\"/>", main.read());
			assertEquals("<ITGD itgd=\"0\"/>", w.read());
			// quiet never pinged, so the cleanup task closes it and frees its site, while main and
			// w, refreshed by Ping and PingWD, still answer.
			new PeriodicCleanupTask().run();
			assertNull(quiet.read());
			assertNull(ChatApp.getGroupManager().getGroup("default").getSite("i3quiet"));
			main.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"0\"/>", main.read());
			w.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"0\"/>", w.read());
		}
	}

	@Test
	public void unknownAndFailingMessagesAreLoggedAndTheConnectionStays() throws Exception {
		try (XmlClient main = new XmlClient(); XmlClient w = new XmlClient(); XmlClient bad = new XmlClient()) {
			// An Init naming mcsid 0 refers to no main session, so the server closes the
			// connection without logging an error.
			bad.send("<Init mcsid=\"0\"/>");
			assertNull(bad.read());
			final String r = LoginTest.login(main, "u=\"i3odd\"");
			// An unknown element gets no reply; the connection stays open and the miss is logged
			// with the raw message.
			main.send("<FOO/>");
			assertTrue(main.silent(300));
			assertTrue(LOG.toString().contains("ERROR Error message processing from :127.0.0.1 ,service not found -- <FOO/>"));
			w.send("<Init mcsid=\"" + LoginTest.mcsid(r) + "\"/>");
			w.send("<LOGIN u=\"i3odd\" i=\"i3even\"/>");
			w.read("LOGIN");
			// An empty MSG on a window session fails while being handled; the log line includes
			// the message, then the error text after a second "--".
			w.send("<MSG/>");
			assertTrue(w.silent(300));
			assertTrue(LOG.toString().contains("ERROR Error message processing from :127.0.0.1 -- <MSG/> -- "));
			main.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"0\"/>", main.read());
			w.send("<ITGD/>");
			assertEquals("<ITGD itgd=\"0\"/>", w.read());
			// a window without its main session is closed, not failed on
			assertFalse(LOG.toString(), LOG.toString().contains("<Init mcsid=\"0\"/>"));
		}
	}
}
