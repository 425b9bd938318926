/*
 * Starts the shared server at most once per JVM. The synchronized start copies conf when the
 * working directory differs from basedir, deletes an old database directory, picks three free
 * ports, writes them into server.xml and calls ChatServer.main. The ports stay in static fields
 * for tests that connect to the server or rewrite configs of their own.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the server once per test JVM as ChatServer.main does, in the working directory that
 * surefire gives (target/test-home), from a copy of the shipped conf/ with free ports.
 */
final class TestServer {
	static int xmlPort;
	static int httpPort;
	static int derbyPort;
	/**
	 * Set only after ChatServer.main returns, so a start that throws is tried again on the next
	 * call.
	 */
	private static boolean started;

	private TestServer() {
	}

	static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		final Path home = Paths.get(System.getProperty("basedir", ".")).toAbsolutePath();
		final Path conf = Paths.get("conf").toAbsolutePath();
		// When tests run in the project directory itself, conf is used in place and no database is
		// deleted.
		if (!conf.equals(home.resolve("conf"))) {
			copy(home.resolve("conf"), conf);
			// a fresh server database: rows of an earlier run would be read back
			if (Files.exists(Paths.get("database"))) {
				try (Stream<Path> files = Files.walk(Paths.get("database"))) {
					// Reverse order deletes files before their directories, so each directory is
					// empty when its turn comes.
					files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
		}
		xmlPort = freePort();
		httpPort = freePort();
		derbyPort = freePort();
		final Path settings = conf.resolve("server.xml");
		final String xml = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8)
				.replace("7070", String.valueOf(xmlPort)).replace("7080", String.valueOf(httpPort))
				.replace("1527", String.valueOf(derbyPort));
		Files.write(settings, xml.getBytes(StandardCharsets.UTF_8));
		ChatServer.main(new String[] { "conf/server.xml" });
		started = true;
	}

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port, and the socket is closed before the number is
		// returned.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void copy(final Path from, final Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (final Path p : (Iterable<Path>) files::iterator) {
				// relativize gives each path's position under from, which is resolved against to
				// so the tree is mirrored.
				final Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					new File(target.toString()).mkdirs();
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
