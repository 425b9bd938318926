package unnamed;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses UTF-8 XML into a MessageParams tree with the JDK parser; null when not well-formed.
 */
public final class MessageDecoder {

	/**
	 * Attributes keep their order; an element's text is its own character data, "" when it is
	 * only whitespace. Comments are ignored.
	 */
	public final MessageParams parse(final byte[] utf8Xml) {
		final TreeBuilder builder = new TreeBuilder();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(
					new ByteArrayInputStream(utf8Xml), builder);
		} catch (Exception e) {
			return null;
		}
		return builder.root;
	}

	private static final class TreeBuilder extends DefaultHandler {
		private final List<MessageParams> elements = new ArrayList<MessageParams>();
		private final List<StringBuilder> texts = new ArrayList<StringBuilder>();
		private MessageParams root;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs) {
			final MessageParams e = new MessageParams(qName);
			for (int i = 0; i < attrs.getLength(); i++) {
				e.put(attrs.getQName(i), attrs.getValue(i));
			}
			if (this.elements.isEmpty()) {
				this.root = e;
			} else {
				this.elements.get(this.elements.size() - 1).addChild(e);
			}
			this.elements.add(e);
			this.texts.add(new StringBuilder());
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			this.texts.get(this.texts.size() - 1).append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			final String text = this.texts.remove(this.texts.size() - 1).toString();
			this.elements.remove(this.elements.size() - 1).setValue(
					text.trim().length() == 0 ? "" : text);
		}
	}
}
