package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatServerTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void guestLoginIsAnsweredOverTheXmlSocket() throws Exception {
		try (XmlClient c = new XmlClient()) {
			c.send("<Init/>");
			c.send("<LOGIN u=\"ann\"/>");
			final String reply = c.read("LOGIN");
			assertTrue(reply, reply.startsWith("<LOGIN u=\"ann\" st=\"0\""));
			assertTrue(reply, reply.contains(" ulv=\"1\"") && reply.contains(" mcsid=\"") && reply.contains("<FL/>"));
		}
	}
}
