// A small replacement for Apache AsyncWeb (org.apache.asyncweb.common), written for this project.
package org.apache.asyncweb.common;

import org.apache.mina.common.IoBuffer;

/**
 * An HTTP response the handlers fill in.
 */
public interface MutableHttpResponse extends HttpResponse {
	/** Sets the status and resets the reason phrase to the status' description. */
	void setStatus(HttpResponseStatus status);

	void setStatusReasonPhrase(String reasonPhrase);

	void setHeader(String name, String value);

	void setContent(IoBuffer content);
}
