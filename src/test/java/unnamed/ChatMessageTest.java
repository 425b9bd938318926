/*
 * Tests the running chat server end to end over XML-socket clients. start boots the test server,
 * launches a local HTTP endpoint that answers with the single byte 0, then writes and loads a
 * group file derived from the default one. Helpers log in main connections, open chat windows
 * through a main's mcsid, collect frames up to an SI reply, and wait until sites are released and
 * queued database work has finished. The last two tests build Site objects directly to check
 * history limits and what reset stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.topcmm.jchat.ChatApp;

/**
 * Chat windows, messages, broadcast, records and offline persistence (XML socket), in group "i4url":
 * keyed users checked by a local auth URL answering "0", filter word "darn".
 */
public class ChatMessageTest {
	private static final String G = "i4url";
	/**
	 * Maps each logged-in main client to the mcsid from its LOGIN reply; window uses it to attach.
	 */
	private static final Map<XmlClient, String> ids = new HashMap<XmlClient, String>();
	private static HttpServer auth;
	/**
	 * The last LOGIN reply from login, read by tests that check what came with it.
	 */
	private static String reply;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Port 0 takes any free port; the port actually used is read back into the auth-url.
		auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		auth.createContext("/", x -> {
			// Length 1 matches the single byte written next.
			x.sendResponseHeaders(200, 1);
			x.getResponseBody().write('0');
			x.close();
		});
		auth.start();
		// Switches the auth mode from NONE to URL, points auth-url at the local server and sets
		// the filter words to darn, replaced by ***. (?s) lets .*? span lines, and the patterns
		// match both self-closing and paired elements.
		final String xml = new String(Files.readAllBytes(Paths.get("conf/groups/default.xml")), StandardCharsets.UTF_8)
				.replace(">NONE<", ">URL<")
				.replaceAll("(?s)<auth-url[^>]*?(/>|>.*?</auth-url>)",
						"<auth-url charset=\"UTF-8\">http://127.0.0.1:" + auth.getAddress().getPort() + "/a</auth-url>")
				.replaceAll("(?s)<FilterWords[^>]*?(/>|>.*?</FilterWords>)", "<FilterWords replace=\"***\"><word>darn</word></FilterWords>");
		Files.write(Paths.get("conf/groups/" + G + ".xml"), xml.getBytes(StandardCharsets.UTF_8));
		assertTrue(ChatApp.getGroupManager().loadGroup(ChatApp.getGroupStore().createGroup(G)));
	}

	@AfterClass
	public static void stop() {
		// Stops only the test group and the auth endpoint; the test server is not stopped here.
		ChatApp.getGroupManager().stopGroup(group());
		auth.stop(0);
	}

	private static Group group() {
		return ChatApp.getGroupManager().getGroup(G);
	}

	/** A main connection logged in with these LOGIN attributes; the reply is kept in reply. */
	private static XmlClient login(final String attributes) throws IOException {
		final XmlClient c = new XmlClient();
		c.send("<Init/>");
		c.send("<LOGIN " + attributes + "/>");
		reply = c.read("LOGIN");
		assertTrue(reply, reply.contains(" mcsid=\""));
		// Keeps only the digits of mcsid; (?s) lets the pattern cover a reply that spans several
		// lines.
		ids.put(c, reply.replaceAll("(?s).* mcsid=\"(\\d+)\".*", "$1"));
		return c;
	}

	private static XmlClient main(final String u) throws IOException {
		return login("u=\"" + u + "\" pwd=\"k\" gn=\"" + G + "\"");
	}

	/** A chat window of main (user u) with peer. */
	private static XmlClient window(final XmlClient main, final String u, final String peer) throws IOException {
		final XmlClient w = new XmlClient();
		// The Init names the main's mcsid and the group; the following LOGIN gives the peer in i.
		w.send("<Init mcsid=\"" + ids.get(main) + "\" gn=\"" + G + "\"/>");
		w.read("Init");
		w.send("<LOGIN u=\"" + u + "\" pwd=\"k\" i=\"" + peer + "\"/>");
		final String r = w.read("LOGIN");
		assertTrue(r, r.contains(" mcsid=\""));
		return w;
	}

	/** The frames c receives before the answer to an SI it sends now. */
	private static String before(final XmlClient c) throws IOException {
		// The SI is only a marker: its reply ends the collection, so everything that was already
		// queued for c is returned.
		c.send("<SI ndn=\"i4none\"/>");
		final StringBuilder b = new StringBuilder();
		for (String f; !(f = c.read()).startsWith("<SI "); ) {
			b.append(f);
		}
		return b.toString();
	}

	/** Waits until the site is gone (reset) and the database writer has done what was queued. */
	private static void settle(final String name) throws Exception {
		// At most 100 polls of 50 ms, about 5 seconds, for the site to leave the group.
		for (int i = 0; i < 100 && group().getSite(name) != null; i++) {
			Thread.sleep(50);
		}
		final CountDownLatch done = new CountDownLatch(1);
		// Queued behind the earlier work, so the latch opening means the writes queued before it
		// are done.
		ChatApp.getGroupStore().getContext().enqueue(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void messageGoesFilteredToThePartnerWindowOrAsNoticeToItsMain() throws Exception {
		try (XmlClient a = main("i4ann"); XmlClient b = main("i4bob"); XmlClient aw = window(a, "i4ann", "i4bob")) {
			// %20 is the encoded space. With no window of bob open, bob's main gets an NMSG with
			// the filtered text.
			aw.send("<MSG tp=\"0\" msg=\"oh%20darn\"/>");
			final String n = b.read("NMSG");
			assertTrue(n, n.startsWith("<NMSG un=\"i4ann\" tp=\"0\" msg=\"oh%20***\" ct=\"")
					&& n.endsWith(" owner_uid=\"i4ann\" fromnkn=\"i4ann\" fromulv=\"0\"/>"));
			try (XmlClient bw = window(b, "i4bob", "i4ann"); XmlClient cidWindow = window(a, "i4ann", "i4cid")) {
				// Drains b's earlier frames so that only the frames that follow are counted.
				before(b);
				aw.send("<MSG tp=\"1\" msg=\"v\"/>");
				aw.send("<MSG tp=\"2\" msg=\"f\"/>");
				aw.send("<MSG tp=\"0\" msg=\"hi\"/>");
				// bw's first MSG is the tp 0 one, even though tp 1 and tp 2 were sent before it.
				final String m = bw.read("MSG");
				assertTrue(m, m.startsWith("<MSG tp=\"0\" msg=\"hi\" ct=\"") && m.contains(" owner_uid=\"i4ann\""));
				// a message shown in a window and an own copy are not announced as unread
				assertEquals("", before(b) + before(a) + before(aw));
			}
			// Each side holds two entries under the key peer,0, one for each tp 0 message that aw
			// sent.
			assertEquals(2, group().getSite("i4ann").getPendingHistory("i4bob,0").getList().size());
			assertEquals(2, group().getSite("i4bob").getPendingHistory("i4ann,0").getList().size());
		}
	}

	@Test
	public void typingNoticeReachesThePartnerWindow() throws Exception {
		try (XmlClient a = main("i4tya"); XmlClient b = main("i4tyb"); XmlClient aw = window(a, "i4tya", "i4tyb");
				XmlClient bw = window(b, "i4tyb", "i4tya")) {
			bw.send("<Typing u=\"i4tya\"/>");
			// The u sent names the recipient; the u delivered names the sender.
			assertEquals("<Typing u=\"i4tyb\"/>", aw.read("Typing"));
		}
	}

	@Test
	public void closingAWindowTellsThePartnerAndClosingTheMainLogsOut() throws Exception {
		try (XmlClient a = main("i4cla"); XmlClient b = main("i4clb"); XmlClient aw = window(a, "i4cla", "i4clb");
				XmlClient bw = window(b, "i4clb", "i4cla"); XmlClient bad = new XmlClient()) {
			aw.send("<CLS/>");
			assertEquals("<CLS/>", aw.read());
			// Closing aw answers aw with CLS and notifies the partner window bw with CLSWD.
			assertEquals("<CLSWD/>", bw.read("CLSWD"));
			// a window login that failed leaves the main's slot for its next window filled
			bad.send("<Init mcsid=\"" + ids.get(a) + "\" gn=\"" + G + "\"/>");
			bad.send("<LOGIN u=\"a b\" i=\"i4cly\"/>");
			// The name with a space fails with result 8.
			assertTrue(bad.read("LOGIN").endsWith(" result=\"8\"/>"));
			a.send("<CLS/>");
			assertEquals("<CLS/>", a.read("CLS"));
			a.send("<BLK fn=\"i4clb\" act=\"0\"/>");
			// null from read means no frame follows once the main has closed.
			assertNull(a.read());
		}
	}

	@Test
	public void broadcastReachesTheTargetsOfEachType() throws Exception {
		try (XmlClient a = main("i4bca"); XmlClient b = main("i4bcb"); XmlClient c = main("i4bcc"); XmlClient d = main("i4bcd");
				XmlClient aw = window(a, "i4bca", "i4bcb"); XmlClient bw = window(b, "i4bcb", "i4bca")) {
			// Makes c a friend of a, which c sees as an NF.
			a.send("<DF r=\"0\" to=\"i4bcc\" gn=\"friends\"/>");
			c.read("NF");
			for (int tp = 0; tp <= 5; tp++) {
				// x carries the type, so each received frame shows which broadcast it came from.
				a.send("<BC tp=\"" + tp + "\" to=\"i4bcb\" x=\"" + tp + "\"/>");
			}
			final XmlClient[] all = { a, aw, b, bw, c, d };
			final StringBuilder got = new StringBuilder();
			for (final XmlClient x : all) {
				for (final Matcher m = Pattern.compile(" x=\"(\\d)\"").matcher(before(x)); m.find(); ) {
					got.append(m.group(1));
				}
				got.append(';');
			}
			// 0 own clients and windows, 1 the group, 2 own mains, 3 friends, 4 partner windows, 5 the to side
			assertEquals("012;01;1;145;13;1;", got.toString());
		}
	}

	@Test
	public void sessionInfoNamesTheGroupAndTheUser() throws Exception {
		try (XmlClient a = main("i4sia")) {
			a.send("<SI ndn=\"i4sia\"/>");
			final String r = a.read("SI");
			// The session name equals the group name, and the user element carries the same sn.
			assertTrue(r, r.startsWith("<SI ndn=\"i4sia\" sn=\"" + G + "\"><session gn=\"" + G + "\" sn=\"" + G + "\" on=\"")
					&& r.contains("<u n=\"i4sia\" ") && r.endsWith(" sn=\"" + G + "\"/></SI>"));
		}
	}

	@Test
	public void storedRecordsAreListedByType() throws Exception {
		// The peer i4mlz never logs in here, so the message can only be stored.
		try (XmlClient a = main("i4mla"); XmlClient aw = window(a, "i4mla", "i4mlz")) {
			aw.send("<MSG tp=\"0\" msg=\"kept\"/>");
			before(aw);
		}
		// Waits until the site is released, so the next login reads what was stored.
		settle("i4mla");
		try (XmlClient a = main("i4mla")) {
			a.send("<ML tp=\"2\"/>");
			final String r = a.read("ML");
			// Listing type 2 returns the stored MSG as item 0; listing type 1 then returns
			// nothing.
			assertTrue(r, r.startsWith("<ML tp=\"2\"><m id=\"0\" dt=\"") && r.contains("><MSG tp=\"0\" msg=\"kept\" ct=\""));
			a.send("<ML tp=\"1\"/>");
			assertEquals("<ML tp=\"1\"/>", a.read("ML"));
		}
	}

	@Test
	public void keyedUserFindsFriendsBlockAndUnreadMessageAfterLoggingInAgain() throws Exception {
		try (XmlClient b = main("i4pb")) {
			try (XmlClient a = main("i4pa")) {
				a.send("<DF r=\"0\" to=\"i4pb\" gn=\"friends\"/>");
				a.send("<BLK fn=\"i4pc\" act=\"0\"/>");
				a.read("BLK");
			}
			// a's friend and block are stored before b writes and before a logs in again.
			settle("i4pa");
			try (XmlClient bw = window(b, "i4pb", "i4pa")) {
				bw.send("<MSG tp=\"0\" msg=\"later\"/>");
				before(bw);
			}
		}
		settle("i4pb");
		try (XmlClient a = main("i4pa")) {
			// The friend added under friends comes back in the group general of the FL sent at
			// login.
			assertTrue(reply, reply.contains("<FL><g n=\"general\"><u n=\"i4pb\" "));
			assertTrue(a.read("NMSG").startsWith("<NMSG un=\"i4pb\" tp=\"0\" msg=\"later\" "));
			a.send("<BLK fn=\"i4pc\" act=\"1\"/>");
			// r=0 on unblocking shows that the block survived the logout.
			assertEquals("<BLK fn=\"i4pc\" act=\"1\" r=\"0\"/>", a.read("BLK"));
		}
	}

	@Test
	public void deliveryTaskKeepsARecordForAnOnlineTargetAndReportsAnUnknownOne() throws Exception {
		// Neither login gives pwd or gn, so both land in the group default.
		try (XmlClient s = login("u=\"i4dsend\""); XmlClient t = login("u=\"i4dbob\"")) {
			final Group g = ChatApp.getGroupManager().getGroup("default");
			final Site site = g.getSite("i4dsend");
			final ClientSession cs = site.getSessions()[0];
			final MessageParams msg = new MessageParams("MSG");
			msg.put("msg", "x");
			LoginService.start(g, site, "i4dbob", "", false, cs, false,
					new DeliveryTask(new DeliveryService(), g, site, cs, "i4dbob", "", false, "m1", msg));
			// With the target online, the record is kept on the sender's site under the target's
			// name and is owned by the target.
			final HistoryRecord r = site.getRecord("i4dbob");
			assertEquals("i4dbob", r.getOwnerName());
			assertEquals("i4dsend", r.getContent().get("owner_uid").getValue());
			LoginService.start(g, site, "i4dnone", "", false, cs, false,
					new DeliveryTask(new DeliveryService(), g, site, cs, "i4dnone", "", false, "m2", msg));
			// An unknown target is reported to the sender as an NF with r=7 and the message id m2.
			assertEquals("<NF id=\"m2\" to=\"i4dnone\" from=\"i4dsend\" r=\"7\"/>", s.read("NF"));
		}
	}

	@Test
	public void blockingThePartnerMutesTheConversationUntilUnblocked() throws Exception {
		try (XmlClient a = main("i4mua"); XmlClient b = main("i4mub"); XmlClient aw = window(a, "i4mua", "i4mub");
				XmlClient bw = window(b, "i4mub", "i4mua")) {
			a.send("<BLK fn=\"i4mub\" act=\"0\"/>");
			a.read("BLK");
			bw.send("<Typing u=\"i4mua\"/>");
			// Typing is sent during the block; the check below shows aw never received it.
			before(bw);
			a.send("<BLK fn=\"i4mub\" act=\"1\"/>");
			a.read("BLK");
			bw.send("<MSG tp=\"0\" msg=\"m3\"/>");
			before(bw);
			final String seen = before(aw);
			assertTrue(seen, seen.contains("msg=\"m3\"") && !seen.contains("Typing"));
		}
	}

	private static HistoryRecord rec(final long id, final int rank, final int type, final int kind) {
		// id is also passed as the third constructor argument; rank, type and kind vary by test.
		return new HistoryRecord(id, "g", id, "x", kind, "i4kind", rank, type, new MessageParams("MSG"));
	}

	@Test
	public void historiesKeepTheLastFive() {
		final Site s = new Site(group(), "i4hist", "k");
		for (int i = 1; i <= 6; i++) {
			s.addHistory("x", rec(i, 0, 1, 0));
			s.addPendingHistory("x,0", rec(i, 0, 2, 0));
		}
		for (final RecordList l : new RecordList[] { s.getHistories()[0], s.getPendingHistory("x,0") }) {
			assertEquals(5, l.getList().size());
			// Six adds with a limit of five drop id 1, so the oldest entry kept is id 2.
			assertEquals(2, ((HistoryRecord) l.getList().get(0)).getId());
		}
	}

	@Test
	public void resetStoresRecordsHistoriesAndOnlyTheKeptKindsOfPendingHistory() throws Exception {
		final Site s = new Site(group(), "i4kind", "k");
		s.addRecord("x", rec(1, 0, 0, 0));
		s.addHistory("x", rec(2, 0, 1, 0));
		s.addPendingHistory("x,0", rec(3, 0, 2, 0));
		s.addPendingHistory("x,0", rec(4, 5, 2, 0));
		s.addPendingHistory("x,0", rec(5, 0, 1, 0));
		s.addPendingHistory("x,0", rec(6, 0, 2, 1));
		s.addPendingHistory("x,1", new MessageRecord(7, "g", 7, "x", 0, "i4kind", 0, 2, new MessageParams("MSG")));
		// Expected to be stored: record 1, history 2 and pending 3. Pending 4 (rank 5), 5 (type
		// 1), 6 (kind 1) and MessageRecord 7 under x,1 are not stored.
		s.reset();
		settle("i4kind");
		final RecordQuery q = new RecordQuery();
		q.addType(0);
		q.addType(1);
		q.addType(2);
		q.setOwnerName("i4kind");
		final StringBuilder kept = new StringBuilder();
		// Queries all three types for this owner; the ids are joined in the order find returns
		// them.
		for (final Iterator it = group().getDataManager().find(q).iterator(); it.hasNext(); ) {
			kept.append(((HistoryRecord) it.next()).getId());
		}
		assertEquals("123", kept.toString());
	}
}
