/*
 * Serves a group's client statistics over HTTP. A single shared instance writes the stats under a
 * clientstat root, marks the response uncacheable, sets status OK and a looked-up content type,
 * then sends the body.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

import com.topcmm.core.http.HttpConnection;

public final class ClientStatHandler extends GroupHttpHandler {
	private static final ClientStatHandler INSTANCE;

	public static ClientStatHandler getInstance() {
		return ClientStatHandler.INSTANCE;
	}

	static {
		INSTANCE = new ClientStatHandler();
	}

	@Override
	protected final void handleRequest(final HttpConnection conn,
			final HttpRequest request, final MutableHttpResponse response,
			final Group group) {
		final MessageParams root = new MessageParams("clientstat");
		final MessageParams statElement = ClientStatWriter.write(root, group
				.getClientStats());
		groupCache.setNoCache(response);
		// send back response

		final String mime = userCache.get(RequestCache
				.load("clientstat.xml"));
		// The Content-Type header is set only when the cache lookup yields a value; otherwise the
		// response goes out without one.
		if (mime != null) {
			response.setHeader("Content-Type", mime);
		}
		response.setStatus(HttpResponseStatus.OK);
		final IoBuffer buf = statElement.toBuffer();
		// When the stat element yields no buffer, nothing is sent on the connection.
		if (buf != null) {
			// drop the trailing line break of the buffer
			buf.limit(buf.limit() - 1);
			response.setContent(buf);
			conn.send(response);
		}
	}
}
