/*
 * Drives the running server's background work from a test JVM that starts the shared server once
 * before any test. Some tests call the periodic cleanup and monitor tasks directly and read
 * private maps of the group or recorder through reflection. Two spawn a child JVM through child:
 * one runs main to raise an exception through the exception monitor, the other runs the whole
 * server with a shell script as its media-server command. Others aim the HTTP gateway at a local
 * HttpServer, or check session locations and status records after XML logins made through
 * XmlClient.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.mina.common.ExceptionMonitor;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.topcmm.jchat.ChatApp;

/** Periodic tasks, the media-server sub-process, the uncaught-exception monitor, the async HTTP client, GeoIP and status records. */
public class RuntimeTaskTest {
	@BeforeClass
	public static void startServer() throws Exception {
		// TestServer.start returns at once after its first successful call, so every test class
		// can call it.
		TestServer.start();
	}

	/**
	 * Guests that log in without a gn attribute are looked up here, so their sites appear in this
	 * group.
	 */
	private static Group group() {
		return ChatApp.getGroupManager().getGroup("default");
	}

	/** Logs in a guest and returns its session id (mcsid). */
	private static String login(final XmlClient c, final String name) throws Exception {
		c.send("<Init/>");
		c.send("<LOGIN u=\"" + name + "\"/>");
		final String reply = c.read("LOGIN");
		// Adding 8, the length of ' mcsid="', moves past the opening quote; the id then runs up to
		// the next quote.
		final int at = reply.indexOf(" mcsid=\"") + 8;
		return reply.substring(at, reply.indexOf('"', at));
	}

	@Test
	public void cleanupResetsALeftSiteEvictsExpiredEntriesAndCounts() throws Exception {
		try (XmlClient ann = new XmlClient(); XmlClient bob = new XmlClient()) {
			final String annId = login(ann, "i8ann");
			login(bob, "i8bob");
			// The NF reads on both sides wait until each has been told, so the friendship exists
			// before bob's lists are edited below.
			ann.send("<DF r=\"0\" to=\"i8bob\" gn=\"friends\"/>");
			bob.read("NF");
			ann.read("NF");
			final Group g = group();
			final Site bobSite = g.getSite("i8bob");
			// an expired block entry and a removed friend entry on bob's lists
			final RangeKey key = new RangeKey("i8gone", null, null);
			bobSite.getDefaultStore().storeEntry(key, new ChannelMember(key, "i8gone", 0, 1, 0L, 1000L));
			MessageUtil.buildFriendAction(bobSite.getDataStore(), "i8ann", false);
			// ann's site has lost its last session without a reset
			g.getSite("i8ann").removeSession(annId);
			// Clearing the stats means the guests count asserted below can only come from this
			// cleanup run.
			g.getClientStats().clear();

			// One run has to do all four jobs: broadcast ann's reset to bob, drop ann's empty
			// site, evict the expired entry and the removed friend, and refill the client stats.
			new PeriodicCleanupTask().run();

			// bob's socket should now hold ann's presence broadcast, which starts with st="1".
			final String presence = bob.read("u");
			assertTrue(presence, presence.startsWith("<u n=\"i8ann\" st=\"1\""));
			assertNull(g.getSite("i8ann"));
			assertNull(bobSite.getDefaultStore().findEntry(key));
			assertFalse(bobSite.getDataStore().getRoom("friends", false).hasMember("i8ann"));
			assertTrue(((Integer) g.getClientStats().get("guests")).intValue() >= 1);
		}
	}

	@Test
	public void everyFifthCleanupRestoresTheHistory() throws Exception {
		final Group g = group();
		// historyMessages is private, so reflection exposes the group's live map to see what the
		// cleanup restores into it.
		final Field f = Group.class.getDeclaredField("historyMessages");
		f.setAccessible(true);
		final Map history = (Map) f.get(g);
		// The entry goes only into the data manager's store, so its later appearance in the group
		// map shows that a restore happened.
		g.getDataManager().getHistoryMessages().put("i8h", new HistoryMessage("i8h", 0, true));
		g.getHistorySettings().setEnabled(true);
		try {
			final PeriodicCleanupTask task = new PeriodicCleanupTask();
			// The same task object is run each time, so the test relies on the run count living in
			// that object: four runs leave the map untouched and the fifth brings the entry in.
			for (int i = 0; i < 4; i++) {
				task.run();
			}
			assertFalse(history.containsKey("i8h"));
			task.run();
			assertTrue(history.containsKey("i8h"));
		} finally {
			// History is switched off and the entry removed from both maps, so later tests see the
			// shared group as it was.
			g.getHistorySettings().setEnabled(false);
			g.getDataManager().getHistoryMessages().remove("i8h");
			history.remove("i8h");
		}
	}

	@Test
	public void serverMonitorLogsTrafficThreadsAndMemory() {
		// ServerMonitorTask logs through the PeriodicTask logger, so the appender goes there and
		// the level is raised to DEBUG for this one run.
		final Logger log = Logger.getLogger(PeriodicTask.class);
		final Level level = log.getLevel();
		final StringWriter out = new StringWriter();
		final WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		log.addAppender(appender);
		log.setLevel(Level.DEBUG);
		try {
			new ServerMonitorTask().run();
		} finally {
			// The appender and the earlier level are put back even if run throws.
			log.removeAppender(appender);
			log.setLevel(level);
		}
		final String text = out.toString();
		// SimpleLayout writes 'LEVEL - message', which gives the 'DEBUG - ' prefixes matched here.
		assertTrue(text, text.contains("DEBUG - Traffic info: WrittenMessages -- "));
		assertTrue(text, text.contains("DEBUG - Active thread count:") && text.contains("DEBUG - Total mem: "));
	}

	/** Child JVM of the exception-monitor test. */
	public static void main(final String[] args) {
		// ExceptionLogger becomes MINA's monitor and is fed an exception directly; the parent test
		// expects this JVM to exit with status 1 and to print the logged line.
		ExceptionMonitor.setInstance(new ExceptionLogger());
		ExceptionMonitor.getInstance().exceptionCaught(new IllegalStateException("i8 boom"));
	}

	private static Process child(final File home, final String... args) throws Exception {
		// Four leading slots hold the java binary, the add-opens flag, -cp and the class path, and
		// args follow them, so a call with two args builds a six-element command.
		final String[] cmd = new String[args.length + 4];
		cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		cmd[1] = "--add-opens=java.base/java.lang=ALL-UNNAMED";
		cmd[2] = "-cp";
		// The child gets this JVM's class path, so it can load the test classes and the server.
		cmd[3] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Output and errors are merged into out.txt in the child's working directory, which the
		// tests read back.
		return new ProcessBuilder(cmd).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "out.txt")).start();
	}

	@Test
	public void uncaughtExceptionIsLoggedAndEndsTheJvm() throws Exception {
		// The temp directory sits under the current working directory and becomes the child's
		// home.
		final File home = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "i8exc").toFile();
		final Process p = child(home, RuntimeTaskTest.class.getName());
		// waitFor with a timeout returns false if the child is still alive after 60 seconds, so
		// the test fails instead of hanging.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, p.exitValue());
		final String out = new String(Files.readAllBytes(new File(home, "out.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("uncaught exception: java.lang.IllegalStateException: i8 boom"));
	}

	@Test
	public void mediaServerCommandIsRestartedAfterItEnds() throws Exception {
		final Path home = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "i8fms");
		// Files.walk lists each directory before its contents, so every directory is created
		// before files are copied into it.
		try (Stream<Path> files = Files.walk(Paths.get("conf"))) {
			for (final Path from : (Iterable<Path>) files::iterator) {
				final Path to = home.resolve(from.toString());
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					Files.copy(from, to);
				}
			}
		}
		final Path script = home.resolve("fms.sh");
		// The script prints hi, appends one line per run to runs.txt and ends after a second, so
		// each restart adds a line.
		Files.write(script, "#!/bin/sh\necho hi\necho run >> runs.txt\nsleep 1\n".getBytes(StandardCharsets.UTF_8));
		script.toFile().setExecutable(true);
		final Path settings = home.resolve("conf/server.xml");
		// Fresh free ports keep the child server clear of the one running in this JVM; the
		// database server is switched off and the empty command attribute is pointed at the
		// script.
		final String xml = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8)
				.replace(String.valueOf(TestServer.xmlPort), String.valueOf(TestServer.freePort()))
				.replace(String.valueOf(TestServer.httpPort), String.valueOf(TestServer.freePort()))
				.replace(String.valueOf(TestServer.derbyPort), String.valueOf(TestServer.freePort()))
				.replace("<database-server enable=\"On\"", "<database-server enable=\"Off\"")
				.replace("command=\"\"", "command=\"" + script + "\"");
		Files.write(settings, xml.getBytes(StandardCharsets.UTF_8));
		// StreamPumper logs at DEBUG, so the script's output shows up in out.txt as 'STDOUT: hi'.
		Files.write(home.resolve("log4j.properties"), ("log4j.rootLogger=INFO, c\nlog4j.logger.unnamed.StreamPumper=DEBUG\n"
				+ "log4j.appender.c=org.apache.log4j.ConsoleAppender\nlog4j.appender.c.layout=org.apache.log4j.SimpleLayout\n")
				.getBytes(StandardCharsets.UTF_8));
		final Process p = child(home.toFile(), "-Dlog4j.configuration=file:" + home.resolve("log4j.properties"),
				ChatServer.class.getName(), "conf/server.xml");
		try {
			final Path runs = home.resolve("runs.txt");
			final long end = System.currentTimeMillis() + 40000;
			// Polls every 200 ms for up to 40 seconds until the script has run twice, which takes
			// at least one restart.
			while (System.currentTimeMillis() < end && (!Files.exists(runs) || Files.readAllLines(runs).size() < 2)) {
				Thread.sleep(200);
			}
			final String out = new String(Files.readAllBytes(home.resolve("out.txt")), StandardCharsets.UTF_8);
			// out.txt is the assertion message, so a failure shows the child's log.
			assertEquals(out, 2, Files.readAllLines(runs).size());
			assertTrue(out, out.contains("DEBUG - STDOUT: hi") && out.contains("ERROR - Restarting "));
		} finally {
			// The child server does not end on its own, so it is killed and then waited for.
			p.destroyForcibly().waitFor();
		}
	}

	@Test
	public void updateUserCallbackHearsTheLocalEndpoint() throws Exception {
		final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /ok is answered with an x element carrying r="0"; any other path gets a bare x element.
		http.createContext("/", x -> {
			final byte[] body = (x.getRequestURI().getPath().equals("/ok") ? "<x r=\"0\"/>" : "<x/>").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		try {
			final String base = "http://127.0.0.1:" + http.getAddress().getPort();
			final BlockingQueue<Integer> heard = new ArrayBlockingQueue<Integer>(4);
			// Results reach the queue through heard::add; only the /ok request is expected to
			// report there, with 0.
			final UpdateResult ok = new UpdateResult(heard::add);
			ChatApp.gateway.get(base + "/ok", "UTF-8", new UpdateUserCallback(group(), null, null, "", base + "/ok", false), ok);
			assertEquals(Integer.valueOf(0), heard.poll(10, TimeUnit.SECONDS));
			final UpdateResult bad = new UpdateResult(heard::add);
			ChatApp.gateway.get(base + "/bad", "UTF-8", new UpdateUserCallback(group(), null, null, "", base + "/bad", false), bad);
			final UpdateResult down = new UpdateResult(heard::add);
			// freePort closes its socket before returning, so nothing listens here and the request
			// cannot connect.
			final String closed = "http://127.0.0.1:" + TestServer.freePort() + "/x";
			ChatApp.gateway.get(closed, "UTF-8", new UpdateUserCallback(group(), null, null, "", closed, false), down);
			final long end = System.currentTimeMillis() + 10000;
			// The bad and down results arrive asynchronously, so the loop polls every 50 ms for up
			// to 10 seconds for codes 14 and 13.
			while (System.currentTimeMillis() < end && (bad.getResultCode() != 14 || down.getResultCode() != 13)) {
				Thread.sleep(50);
			}
			assertEquals(14, bad.getResultCode());
			assertEquals(13, down.getResultCode());
			// Neither of the failing requests may have reported anything through the queue.
			assertNull(heard.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void sessionLocationComesFromTheGeoIpFile() throws Exception {
		final Path csv = Paths.get("lib", "ip-to-country.csv");
		Files.createDirectories(csv.getParent());
		Files.write(csv, "\"from\",\"to\",\"cc\",\"ccc\",\"location\"\n\"2130706440\",\"2130706447\",\"TL\",\"TLD\",\"Testland\"\n"
				.getBytes(StandardCharsets.UTF_8));
		try (XmlClient c = new XmlClient("127.0.0.8")) {
			Connection conn = null;
			// Tries up to 100 times, 50 ms apart, until the server has registered the connection;
			// conn stays null if it never appears.
			for (int i = 0; i < 100 && conn == null; i++, Thread.sleep(50)) {
				for (final Connection pending : ConnectionRegistry.connections.keySet()) {
					if (pending.getAddress().equals("127.0.0.8")) {
						conn = pending;
					}
				}
			}
			// the chain's session filter, made after the file exists
			assertTrue(new ChatRepository().check(conn, new MessageParams("LOGIN"), Logger.getLogger(RuntimeTaskTest.class)));
			c.send("<LOGIN u=\"i8geo\"/>");
			final String reply = c.read("LOGIN");
			assertTrue(reply, reply.contains(" ip=\"127.0.0.8\" country=\"Testland\""));
		} finally {
			// Deleting the file keeps later lookups in the shared working directory from seeing
			// it.
			Files.delete(csv);
		}
	}

	@Test
	public void statusRecorderKeepsTheLatestRecordPerSite() throws Exception {
		final Group g = group();
		// records is private; reflection exposes the recorder's map, keyed by site name.
		final Field f = StatusRecorder.class.getDeclaredField("records");
		f.setAccessible(true);
		final Map records = (Map) f.get(g.getRecorder());
		try (XmlClient c = new XmlClient()) {
			login(c, "i8cat");
			final Site s = g.getSite("i8cat");
			// Both records share one name, so the second replaces the first; it is built after
			// setState(2), which is why it carries state 2.
			g.getRecorder().record("i8cat", new StatusRecord(g, s, null, "first"));
			s.setState(2);
			g.getRecorder().record("i8cat", new StatusRecord(g, s, null, "second"));
			final StatusRecord r = (StatusRecord) records.get("i8cat");
			assertEquals("second", r.getNote());
			assertEquals(2, r.getState());
			// The IP and country lists come from the logged-in loopback session.
			assertEquals("127.0.0.1", r.getIpList());
			assertEquals("Localhost", r.getCountryList());
		} finally {
			// Removing the key leaves the shared recorder without this test's record.
			records.remove("i8cat");
		}
	}
}
