package unnamed;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.asyncweb.common.HttpResponse;
import org.apache.mina.common.IoBuffer;

/**
 * Writes the parts of an HTTP response into a buffer (HttpResponseEncoder).
 */
public final class HttpEncodingUtil {
	public static final Charset CHARSET = Charset.forName("UTF-8");

	public static void writeString(IoBuffer buffer, String text) {
		buffer.put(text.getBytes(CHARSET));
	}

	public static void writeNewline(IoBuffer buffer) {
		buffer.put((byte) 13);
		buffer.put((byte) 10);
	}

	/**
	 * One "Name: value" line per header, Content-Length when not set, then the blank line.
	 */
	public static void writeHeaders(HttpResponse response, IoBuffer buffer, CharsetEncoder encoder) throws CharacterCodingException {
		Map<String, String> headers = response.getHeaders();
		for (Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> header = it.next();
			buffer.putString(header.getKey() + ": " + header.getValue(), encoder);
			writeNewline(buffer);
		}
		if (!headers.containsKey("Content-Length")) {
			IoBuffer content = response.getContent();
			buffer.putString("Content-Length: " + (content == null ? 0 : content.remaining()), encoder);
			writeNewline(buffer);
		}
		writeNewline(buffer);
	}

	/**
	 * The content, if any, read through a duplicate so the response keeps its own position.
	 */
	public static void writeBody(HttpResponse response, IoBuffer buffer) {
		IoBuffer content = response.getContent();
		if (content != null)
			buffer.put(content.duplicate());
	}
}
