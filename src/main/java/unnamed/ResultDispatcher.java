/*
 * Uses the given result, or computes one through checkAccess when it is null. A result with code
 * 15 goes to UrlAuthDispatcher together with the session's auth service and method key; any other
 * result is sent straight through the builder.
 */
package unnamed;

public final class ResultDispatcher extends BaseAccessControl {
	
	public final void handleResult(final ServiceResult result, final String userName,
			final String password, final ClientSession session, final ResponseBuilder builder) {

		final ServiceResult method;
		if (result!=null) {
			
			method = result;
		} else {
			
			method = checkAccess(userName, password, session);
		}

		if (method.getCode() == 15) {
			
			UrlAuthDispatcher.dispatch(getSession().getAuthService(), getSession().getMethodKey(userName, password), builder, method);
		} else {
			
			builder.send(method);
		}
	}
}
