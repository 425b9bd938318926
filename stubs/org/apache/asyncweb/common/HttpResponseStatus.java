// A small replacement for Apache AsyncWeb (org.apache.asyncweb.common), written for this project.
package org.apache.asyncweb.common;

/**
 * An HTTP status: its code and default reason phrase.
 */
public final class HttpResponseStatus {
	public static final HttpResponseStatus OK = new HttpResponseStatus(200, "OK");

	public static final HttpResponseStatus FORBIDDEN = new HttpResponseStatus(403, "Forbidden");

	public static final HttpResponseStatus NOT_FOUND = new HttpResponseStatus(404, "Not Found");

	private final int code;

	private final String description;

	private HttpResponseStatus(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
