// A small replacement for Apache AsyncWeb (org.apache.asyncweb.common), written for this project.
package org.apache.asyncweb.common;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.mina.common.IoBuffer;

/**
 * One decoded HTTP request: request URI, headers (names lower-cased), parameters and body.
 */
public class HttpRequest {
	private final String method;

	private final URI requestUri;

	private final Map<String, String> headers;

	private final Map<String, List<String>> parameters;

	private final IoBuffer content;

	public HttpRequest(String method, URI requestUri, Map<String, String> headers, Map<String, List<String>> parameters, IoBuffer content) {
		this.method = method;
		this.requestUri = requestUri;
		this.headers = headers;
		this.parameters = parameters;
		this.content = content;
	}

	public URI getRequestUri() {
		return requestUri;
	}

	/** Header value by case-insensitive name, null if absent. */
	public String getHeader(String name) {
		return headers.get(name.toLowerCase(Locale.ENGLISH));
	}

	/** First value of a query-string or form-body parameter, null if absent. */
	public String getParameter(String name) {
		List<String> values = parameters.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** The body as an IoBuffer (empty when the request has none). */
	public Object getContent() {
		return content;
	}

	@Override
	public String toString() {
		return method + " " + requestUri;
	}
}
