package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes a group's client statistics as &lt;c n v/&gt; elements.
 */
public final class ClientStatWriter {

	private ClientStatWriter() {
	}

	public static void init(final Group g) {
		g.clearStatistics();
	}

	/**
	 * Adds one &lt;c n=key v=value/&gt; child per entry and returns root.
	 */
	public static MessageParams write(final MessageParams root, final Map stats) {
		final Iterator it = stats.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry entry = (Map.Entry) it.next();
			final MessageParams c = new MessageParams("c");
			c.put("n", String.valueOf(entry.getKey()));
			c.put("v", String.valueOf(entry.getValue()));
			root.addChild(c);
		}
		return root;
	}
}
