package unnamed;

/**
 * Sends a login query to the group's auth URL; the answer reaches the builder asynchronously.
 */
public final class UrlAuthDispatcher {

	public static void dispatch(Group g, String query, ResponseBuilder b, ServiceResult r) {
		String url = g.getAuthUrl();
		url = url + (url.indexOf('?') < 0 ? '?' : '&') + query;
		ReactorService.getInstance().get(url, g.getAuthCharset(), b, r);
	}
}
