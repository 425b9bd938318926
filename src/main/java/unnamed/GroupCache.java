package unnamed;

import org.apache.asyncweb.common.MutableHttpResponse;

/**
 * Cache headers of the data-API replies.
 */
public final class GroupCache {
	/**
	 * Marks the response as not to be cached.
	 */
	public void setNoCache(MutableHttpResponse response) {
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "0");
	}
}
