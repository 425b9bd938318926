// A small replacement for Apache AsyncWeb (org.apache.asyncweb.common), written for this project.
package org.apache.asyncweb.common;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Decodes HTTP requests: waits for the blank line after the headers and then for Content-Length
 * body bytes; emits one HttpRequest per request.
 */
public class HttpRequestDecoder extends CumulativeProtocolDecoder {
	private static final Charset HEAD_CHARSET = Charset.forName("ISO-8859-1");

	private static final Charset BODY_CHARSET = Charset.forName("UTF-8");

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int start = in.position();
		int headEnd = -1;
		for (int i = start; i + 3 < in.limit(); i++) {
			if (in.get(i) == '\r' && in.get(i + 1) == '\n' && in.get(i + 2) == '\r' && in.get(i + 3) == '\n') {
				headEnd = i;
				break;
			}
		}
		if (headEnd < 0)
			return false;

		byte[] head = new byte[headEnd - start];
		in.get(head);
		String[] lines = new String(head, HEAD_CHARSET).split("\r\n");

		// request line: method, request target, version
		String[] requestLine = lines[0].trim().split(" +");
		if (requestLine.length < 2)
			throw new ProtocolDecoderException("Bad request line: " + lines[0]);
		URI uri = new URI(requestLine[1]);

		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				String name = lines[i].substring(0, colon).trim().toLowerCase(Locale.ENGLISH);
				// A repeated header keeps only its first value in this stub, while AsyncWeb keeps
				// every value of a header in a list.
				if (!headers.containsKey(name))
					headers.put(name, lines[i].substring(colon + 1).trim());
			}
		}

		// Only Content-Length sets the body length in this stub, and a missing one means no body;
		// AsyncWeb's decoder also reads chunked Transfer-Encoding bodies, whose bytes here stay in
		// the buffer and are parsed as the next request.
		int length = 0;
		if (headers.get("content-length") != null)
			length = Integer.parseInt(headers.get("content-length"));
		if (in.limit() - (headEnd + 4) < length) {
			// the body is not complete yet: wait for more bytes
			in.position(start);
			return false;
		}
		in.position(headEnd + 4);
		byte[] body = new byte[length];
		in.get(body);

		Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
		addParameters(parameters, uri.getRawQuery());
		String contentType = headers.get("content-type");
		if (contentType != null && contentType.toLowerCase(Locale.ENGLISH).startsWith("application/x-www-form-urlencoded"))
			addParameters(parameters, new String(body, BODY_CHARSET));

		out.write(new HttpRequest(requestLine[0], uri, headers, parameters, IoBuffer.wrap(body)));
		return true;
	}

	/** Adds the URL-encoded (UTF-8) name=value pairs of text to the map, in order. */
	private static void addParameters(Map<String, List<String>> parameters, String text) throws Exception {
		if (text == null)
			return;
		String[] pairs = text.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0)
				continue;
			int eq = pairs[i].indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
			List<String> values = parameters.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				parameters.put(name, values);
			}
			values.add(value);
		}
	}
}
