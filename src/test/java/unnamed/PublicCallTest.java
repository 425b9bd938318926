/*
 * Checks helper classes one by one, with the shared test server started once per class because the
 * chat record parser needs group default. Most tests build an object directly and assert its
 * results on small worked inputs: URL patterns, file-name patterns, records, service names, range
 * keys, expiring stores, paging and time zones. The GeoIP test writes a small CSV under lib,
 * builds the lookup and deletes the file again before any lookup is asserted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.red5.server.api.IScope;

import com.topcmm.core.util.Pagination;
import com.topcmm.jchat.ChatApp;

/** Content, URL and file filters, the chat record parser, the service-name resolver, range keys, expiring stores, paging, dates and GeoIP. */
public class PublicCallTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void contentFilterMatchesHostsByPattern() {
		// A filter with no patterns matches any URL; "*.abc.com" is checked against the host, so
		// abc.com in the path does not count; a null URL matches, and clear() brings back
		// match-all.
		final ContentFilter filter = new ContentFilter();
		assertTrue(filter.matches("http://any.org/"));
		filter.addPattern("*");
		assertTrue(filter.matches("http://any.org/"));
		filter.addPattern("*.abc.com");
		assertTrue(filter.matches("http://x.abc.com/page"));
		assertFalse(filter.matches("http://x.other.com/abc.com"));
		assertTrue(filter.matches(null));
		filter.clear();
		assertTrue(filter.matches("http://x.other.com/"));
	}

	@Test
	public void urlRuleKeepsTheCallersLists() {
		final UrlRule rule = new UrlRule();
		// A new rule's pattern is "**".
		assertEquals("**", rule.getPattern());
		final ArrayList includes = new ArrayList(Arrays.asList("a", "b"));
		rule.setIncludes(includes);
		assertEquals("a", rule.iterateIncludes().next());
		rule.clearIncludes();
		// clearIncludes empties the very list passed to setIncludes, so the rule keeps the
		// caller's list rather than a copy.
		assertTrue(includes.isEmpty());
		rule.setExcludes(new ArrayList(Arrays.asList("c")));
		rule.clearExcludes();
		assertFalse(rule.iterateExcludes().hasNext());
	}

	@Test
	public void patternFileFilterNeedsAFullMatch() {
		final PatternFileFilter filter = new PatternFileFilter(null, Pattern.compile(".*\\.xml"));
		// The whole name must match: a.xml.bak is rejected even though its start matches .*\.xml;
		// the directory argument does not affect the result here.
		assertTrue(filter.accept(new File("conf"), "a.xml"));
		assertFalse(filter.accept(new File("conf"), "a.xml.bak"));
	}

	@Test
	public void chatRecordParserReadsFlagsPerLine() {
		final Group g = ChatApp.getGroupManager().getGroup("default");
		final ChatRecordParser parser = new ChatRecordParser(g);
		// Records are split at newlines, and blank lines and surrounding spaces are ignored, so
		// two records come back. The fifth field, 2, becomes the expiration, and font name, color
		// and size come out as Arial, 000000 and 12.
		final List<ChatRecord> records = parser.parse("r1;i1;ann;1;2;10012110\n\n  r2;i2;bob;3;4;0000300  ");
		assertEquals(2, records.size());
		final ChatRecord r = records.get(0);
		assertTrue(r.isEnabled() && r.isPublic() && r.isVisible() && !r.isNotify() && !r.isProcessed());
		assertEquals(12, r.getCategory());
		assertEquals("ann", r.getName());
		assertEquals(2L, r.getExpiration());
		assertEquals("Arial/000000/12", r.getFontName() + "/" + r.getFontColor() + "/" + r.getFontSize());
		final ChatRecord s = records.get(1);
		assertTrue(!s.isEnabled() && s.getCategory() == 3 && !s.isPublic() && !s.isVisible() && s.isNotify());
		try {
			// A line with only three fields throws ArrayIndexOutOfBoundsException instead of being
			// skipped.
			parser.parse("r3;i3;carl");
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	/** The README example: the test plays the Red5 host. */
	static final class ChatService implements NamedService {
		/**
		 * Set by the resolver to the part of the name after the bean.
		 */
		String name;

		public void setName(final String name) {
			this.name = name;
		}
	}

	@Test
	public void serviceNameResolverNamesTheBeanOfTheScope() {
		final ChatService chat = new ChatService();
		// The scope returns the ChatService for bean "chat", a plain String for "plain" and null
		// for any other name.
		final IScope scope = () -> bean -> "chat".equals(bean) ? chat : "plain".equals(bean) ? "no name" : null;
		final ServiceNameResolver resolver = new ServiceNameResolver();
		// The name is split at its first dot: bean "chat", and "room.one" is set as the service
		// name; a bare "chat" sets "".
		assertSame(chat, resolver.resolveService(scope, "chat.room.one"));
		assertEquals("room.one", chat.name);
		assertSame(chat, resolver.resolveService(scope, "chat"));
		assertEquals("", chat.name);
		// A bean that is not a NamedService, an unknown bean or a null name resolves to null.
		assertNull(resolver.resolveService(scope, "plain.x"));
		assertNull(resolver.resolveService(scope, "other.x"));
		assertNull(resolver.resolveService(scope, null));
	}

	@Test
	public void rangeKeysOrderByRangeAndTouchingOnesAreEqual() {
		// The name is lower-cased, and "5|2" gives min 2 and max 5 whichever value comes first.
		final RangeKey range = new RangeKey("A", "5|2", null);
		assertEquals("a", range.getName());
		assertEquals(2.0, range.getMin(), 0);
		assertEquals(5.0, range.getMax(), 0);
		// A point inside or on the edge of the range compares as 0, and points below or above it
		// give -1 or 1.
		assertEquals(0, new RangeKey("a", "3", null).compareTo(range));
		assertEquals(0, range.compareTo(new RangeKey("a", "5", null)));
		assertEquals(-1, new RangeKey("a", "1", null).compareTo(range));
		assertEquals(1, new RangeKey("a", "6", null).compareTo(range));
		// Ranges 2..5 and 6..8 do not touch, so -1; 5..8 shares 5 with 2..5, so 0.
		assertEquals(-1, range.compareTo(new RangeKey("a", "6|8", null)));
		assertEquals(0, range.compareTo(new RangeKey("a", "5|8", null)));
		assertEquals(1, new RangeKey("a", "6|8", null).compareTo(range));
		assertEquals(-1, new RangeKey("a", "1", null).compareTo(new RangeKey("a", "2", null)));
		// Two keys without a range compare as 0 whatever their names.
		assertEquals(0, new RangeKey("a", null, null).compareTo(new RangeKey("b", null, null)));
	}

	@Test
	public void expiringStoreEvictsByModeAndKeepsConcurrentWrites() throws Exception {
		final ExpiringValueStore<RangeKey> store = new ExpiringValueStore<RangeKey>();
		// Every member was last active at 1000 ms; modes and timeouts are chosen around the
		// eviction time of 1500 ms.
		final ChannelMember never = member("never", 0, 0L), removed = member("removed", 1, 500L);
		final ChannelMember marked = member("marked", 0, 500L), fresh = member("fresh", 1, 501L);
		for (final ChannelMember m : Arrays.asList(never, removed, marked, fresh)) {
			store.put(m.getKey(), m);
		}
		// removed (mode 1) and marked (mode 0) both end at 1000 + 500 = 1500 and expire; fresh
		// ends at 1501 and stays, and never, with timeout 0, is not evicted. Mode 1 drops the
		// entry, while mode 0 keeps it and sets its state to 3.
		final List expired = store.evictExpired(1500L);
		assertEquals(2, expired.size());
		assertTrue(expired.contains(removed) && expired.contains(marked));
		assertFalse(store.contains(removed.getKey()));
		assertSame(marked, store.get(marked.getKey()));
		assertEquals(3, marked.getState());
		assertEquals(0, never.getState() + fresh.getState());

		// every writer's change lands although they race on one snapshot reference
		final Thread[] writers = new Thread[8];
		// Eight writers each add 200 distinct keys, 1600 in all.
		for (int t = 0; t < writers.length; t++) {
			final int n = t;
			writers[t] = new Thread(() -> {
				for (int i = 0; i < 200; i++) {
					final ChannelMember m = member("w" + n + "-" + i, 0, 0L);
					store.put(m.getKey(), m);
				}
			});
			writers[t].start();
		}
		for (final Thread w : writers) {
			w.join();
		}
		// The 3 members left after eviction plus 1600 new ones: none of the racing puts is lost.
		assertEquals(3 + 1600, store.values().size());
	}

	/** Last active at 1000 ms, with the given expiry mode and timeout. */
	private static ChannelMember member(final String name, final int mode, final long timeout) {
		final RangeKey key = new RangeKey(name, null, null);
		// Builds the key without a range, then the member with that key, the name, 0, the mode,
		// 1000 ms and the timeout.
		return new ChannelMember(key, name, 0, mode, 1000L, timeout);
	}

	@Test
	public void paginationClampsPagesAndSizes() {
		// 25 items at 10 a page make 3 pages; the requested page 7 is clamped to the last, 0-based
		// page 2, which holds items 20 to 25.
		final Pagination last = new Pagination(25, 10, 7);
		assertEquals(3, last.getTotalPages());
		assertEquals(2, last.getPageNumber());
		assertEquals(20, last.getStart());
		assertEquals(25, last.getEnd());
		// With no items, total pages, page number, start and end are all 0.
		final Pagination empty = new Pagination(0, 10, 3);
		assertEquals(0, empty.getTotalPages() + empty.getPageNumber() + empty.getStart() + empty.getEnd());
		// A page size of 0 becomes 1, giving 5 pages; page -1 becomes 0, so the page ends at 1.
		final Pagination tiny = new Pagination(5, 0, -1);
		assertEquals(1, tiny.getPageSize());
		assertEquals(5, tiny.getTotalPages());
		assertEquals(0, tiny.getPageNumber());
		assertEquals(1, tiny.getEnd());
	}

	@Test
	public void startOfTodayIsMidnightOfTheZone() {
		final long day = 86400000L;
		final long start = new DateFormatter(new PageCache(), "GMT+05:00").getStartOfToday();
		// Midnight at GMT+05:00 is 19:00 UTC the day before, so adding 5 h lands on a whole UTC
		// day; e.g. 19:00 UTC + 5 h is 00:00.
		assertEquals(0, (start + 5 * 3600000L) % day);
		final long now = System.currentTimeMillis();
		assertTrue(start <= now && now - start < day);
		// The zone name "No/Zone" is not recognised and falls back to GMT, so the start is a UTC
		// midnight.
		assertEquals(0, new DateFormatter(new PageCache(), "No/Zone").getStartOfToday() % day);
	}

	@Test
	public void geoIpSearchFindsTheRangeOfAnAddress() throws Exception {
		final Path csv = Paths.get("lib", "ip-to-country.csv");
		Files.createDirectories(csv.getParent());
		// The header row and "bad line" are skipped; each row gives an inclusive range of IPv4
		// addresses as numbers, e.g. 16777216 is 1.0.0.0.
		Files.write(csv, ("\"from\",\"to\",\"cc\",\"ccc\",\"location\"\n\"16777216\",\"16777471\",\"AA\",\"AAA\",\"Aland\"\n"
				+ "\"33554432\",\"33554687\",\"BB\",\"BBB\",\"Beland\"\nbad line\n\"50331648\",\"67108863\",\"CC\",\"CCC\",\"Celand\"\n"
				+ "\"167772160\",\"167772169\",\"DD\",\"DDD\",\"Deland\"\n").getBytes(StandardCharsets.UTF_8));
		final GeoIpLookup geo;
		try {
			geo = new GeoIpLookup();
		} finally {
			// The table is loaded when the lookup is built, so the file can be deleted before any
			// lookup.
			Files.delete(csv);
		}
		assertEquals("Aland", geo.lookupLocation("1.0.0.0"));
		assertEquals("Beland", geo.lookupLocation("2.0.0.255"));
		assertEquals("Celand", geo.lookupLocation("3.255.255.255"));
		assertEquals("Deland", geo.lookupLocation("10.0.0.9"));
		assertEquals("Unknown", geo.lookupLocation("2.0.1.0"));
		assertEquals("Unknown", geo.lookupLocation("0.0.0.1"));
		assertEquals("Unknown", geo.lookupLocation("200.1.1.1"));
		// The loopback address is reported as "Localhost", and the IPv6 form "::1" throws a
		// RuntimeException.
		assertEquals("Localhost", geo.lookupLocation("127.0.0.1"));
		try {
			geo.lookupLocation("::1");
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
