package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Receiver of an asynchronous answer: turns the reply body into a result, then gets the result.
 */
public interface ResponseBuilder {
	ServiceResult buildResponse(byte[] body, String source, String charset,
			ServiceResult r) throws UnsupportedEncodingException;

	void send(ServiceResult r);
}
