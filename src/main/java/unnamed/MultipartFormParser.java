package unnamed;

import java.nio.charset.Charset;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.mina.common.IoBuffer;

public final class MultipartFormParser {
	private static final Charset ISO_CHARSET;

	static {
		ISO_CHARSET = Charset.forName("ISO-8859-1");
	}

	/**
	 * Never throws. Any failure comes back as an Outcome holding the exception, with null name and
	 * content.
	 */
	public final Outcome parseMultipart(final HttpRequest httpRequest) {
		try {
			String contentType;
			if ((contentType = httpRequest
					.getHeader("Content-Type")) == null) {
				throw new Exception("content type is null");
			}
			if (!contentType.startsWith("multipart/form-data")) {
				throw new Exception("content type " + contentType
						+ " not equals the multipart/form-data");
			}
			String boundary = "";
			String fileName = "";
			final StringBuffer buffer = new StringBuffer();
			final IoBuffer buf = (IoBuffer) httpRequest.getContent();
			// ISO-8859-1 maps each byte to exactly one char, so file bytes survive being split on
			// CRLF.
			final String[] items = MultipartFormParser.ISO_CHARSET
					.decode(buf.buf()).toString().split("\r\n");
			for (int i = 0, len = items.length; i < len; ++i) {
				if (i == 0) {
					// The first line is taken as the boundary, and file lines are copied until a
					// line that starts with it.
					boundary = items[i];
				}
				String item;
				final int start;
				if ((start = (item = items[i]).indexOf("filename=\"")) != -1) {
					// Assumes the closing quote is the last character: filename="a.txt" gives
					// a.txt. The bytes are then re-read as UTF-8.
					final String fileName2 = item.substring(start + 10,
							item.length() - 1);
					try {
						fileName = new String(fileName2.getBytes("ISO-8859-1"),
								"utf-8");
					} catch (Exception e) {
						fileName = fileName2;
					}
				}
				if (item.startsWith("Content-Type:")) {
					final String valueStr;
					if ((valueStr = item.split(":")[1].trim()).equals(
							"application/octet-stream")) {
						// skip the blank line and copy the file lines up to the next boundary or
						// the closing one
						i += 2;
						for (; i < len && !items[i].startsWith(boundary); ++i) {
							buffer.append(items[i]);
							buffer.append("\r\n");
						}
						// the line break before the boundary belongs to the boundary
						buffer.setLength(Math.max(0, buffer.length() - 2));
					}
				}
			}
			final String initFile;
			// A non-empty fn request parameter overrides the name taken from the body.
			if ((initFile = httpRequest.getParameter("fn")) != null
					&& initFile.length() > 0) {
				fileName = initFile;
			}
			return new Outcome(fileName, buffer.toString(), null);
		} catch (Exception ex) {
			return new Outcome(null, null, ex);
		}
	}
}
