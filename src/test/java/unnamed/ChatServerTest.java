/*
 * Starts the shared test server once, then checks that the default group is loaded. It also checks
 * that the group file in the working directory has lost the XML comments of the copy under basedir
 * but still holds its site-key element.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.topcmm.jchat.ChatApp;

public class ChatServerTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void startLoadsTheDefaultGroupAndSavesItsFileBackWithoutComments() throws Exception {
		assertNotNull(ChatApp.getGroupManager().getGroup("default"));
		// The basedir system property falls back to "." when unset.
		final String shipped = new String(Files.readAllBytes(Paths.get(System.getProperty("basedir", "."), "conf/groups/default.xml")),
				StandardCharsets.UTF_8);
		final String saved = new String(Files.readAllBytes(Paths.get("conf/groups/default.xml")), StandardCharsets.UTF_8);
		assertTrue(shipped.contains("<!--"));
		assertTrue(saved, !saved.contains("<!--") && saved.contains("<site-key>XXXX-XXXX-XXXX-XXXX</site-key>"));
	}
}
