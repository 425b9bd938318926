package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.mina.common.IoBuffer;

/**
 * One XML element: a name, attributes in order, its own text and child elements. This is the
 * message and configuration tree used everywhere.
 */
public class MessageParams implements Cloneable {
	private String name;
	private String value;
	private List<MessageParam> params;
	private List<MessageParams> children;

	public MessageParams(final String name) {
		this.name = name;
		this.value = "";
		this.params = new ArrayList<MessageParam>();
		this.children = new ArrayList<MessageParams>();
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * The element's own text; "" when there is none, never null.
	 */
	public final String getValue() {
		return this.value == null ? "" : this.value;
	}

	public final void setValue(final String value) {
		this.value = value;
	}

	/**
	 * Returns the first attribute with this name, or null.
	 */
	public final MessageParam get(final String key) {
		for (MessageParam p : this.params) {
			if (p.getName().equals(key)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Replaces the value of an existing attribute in place, or appends a new one.
	 */
	public final void put(final String key, final String val) {
		final MessageParam p = get(key);
		if (p != null) {
			p.setValue(val);
		} else {
			this.params.add(new MessageParam(key, val));
		}
	}

	public final void remove(final String key) {
		final Iterator<MessageParam> it = this.params.iterator();
		while (it.hasNext()) {
			if (it.next().getName().equals(key)) {
				it.remove();
			}
		}
	}

	public final List<MessageParam> getParams() {
		return this.params;
	}

	/**
	 * Returns the first child with this name, or null.
	 */
	public final MessageParams getChild(final String childName) {
		for (MessageParams c : this.children) {
			if (c.getName().equals(childName)) {
				return c;
			}
		}
		return null;
	}

	public final List<MessageParams> getChildren() {
		return this.children;
	}

	/**
	 * Adds the child itself, not a copy.
	 */
	public final void addChild(final MessageParams child) {
		this.children.add(child);
	}

	public final void addChildren(final List list) {
		for (Object o : list) {
			this.children.add((MessageParams) o);
		}
	}

	/**
	 * Removes every child with this name.
	 */
	public final void removeChild(final String childName) {
		final Iterator<MessageParams> it = this.children.iterator();
		while (it.hasNext()) {
			if (it.next().getName().equals(childName)) {
				it.remove();
			}
		}
	}

	/**
	 * Removes the children only; attributes and text stay.
	 */
	public final void clear() {
		this.children.clear();
	}

	/**
	 * Copies the other element's attributes and clones of its children; its text is not copied.
	 */
	public final void putAll(final MessageParams other) {
		for (MessageParam p : other.getParams()) {
			put(p.getName(), p.getValue());
		}
		for (MessageParams c : other.getChildren()) {
			this.children.add(c.clone());
		}
	}

	@Override
	public MessageParams clone() {
		final MessageParams copy;
		try {
			copy = (MessageParams) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		copy.params = new ArrayList<MessageParam>(this.params.size());
		for (MessageParam p : this.params) {
			copy.params.add(new MessageParam(p.getName(), p.getValue()));
		}
		copy.children = new ArrayList<MessageParams>(this.children.size());
		for (MessageParams c : this.children) {
			copy.children.add(c.clone());
		}
		return copy;
	}

	/**
	 * The compact UTF-8 XML followed by '\n', flipped for reading; null when it cannot be built.
	 */
	public final IoBuffer toBuffer() {
		try {
			final byte[] bytes = (toString() + "\n").getBytes("UTF-8");
			return IoBuffer.allocate(bytes.length).put(bytes).flip();
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(final StringBuilder sb) {
		sb.append('<').append(this.name);
		for (MessageParam p : this.params) {
			sb.append(' ').append(p.getName()).append("=\"");
			escape(sb, p.getValue());
			sb.append('"');
		}
		final String text = getValue();
		if (text.length() == 0 && this.children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		escape(sb, text);
		for (MessageParams c : this.children) {
			c.write(sb);
		}
		sb.append("</").append(this.name).append('>');
	}

	private static void escape(final StringBuilder sb, final String s) {
		if (s == null) {
			return;
		}
		for (int i = 0; i < s.length(); i++) {
			final char ch = s.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(ch);
			}
		}
	}
}
