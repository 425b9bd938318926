// A small replacement for Apache AsyncWeb (org.apache.asyncweb.common), written for this project.
package org.apache.asyncweb.common;

import java.util.Map;

import org.apache.mina.common.IoBuffer;

/**
 * An HTTP response as the encoder reads it.
 */
public interface HttpResponse {
	String getProtocolVersion();

	HttpResponseStatus getStatus();

	String getStatusReasonPhrase();

	Map<String, String> getHeaders();

	IoBuffer getContent();
}
