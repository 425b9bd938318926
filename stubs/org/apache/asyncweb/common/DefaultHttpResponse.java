// A small replacement for Apache AsyncWeb (org.apache.asyncweb.common), written for this project.
package org.apache.asyncweb.common;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.mina.common.IoBuffer;

/**
 * A plain HTTP/1.1 response: 200 "OK", no content, headers kept in insertion order.
 */
public class DefaultHttpResponse implements MutableHttpResponse {
	private HttpResponseStatus status = HttpResponseStatus.OK;

	private String reasonPhrase = HttpResponseStatus.OK.getDescription();

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	private IoBuffer content;

	public String getProtocolVersion() {
		return "HTTP/1.1";
	}

	public HttpResponseStatus getStatus() {
		return status;
	}

	public void setStatus(HttpResponseStatus status) {
		this.status = status;
		this.reasonPhrase = status.getDescription();
	}

	public String getStatusReasonPhrase() {
		return reasonPhrase;
	}

	public void setStatusReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public IoBuffer getContent() {
		return content;
	}

	public void setContent(IoBuffer content) {
		this.content = content;
	}
}
