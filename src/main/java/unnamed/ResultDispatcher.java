package unnamed;

public final class ResultDispatcher extends BaseAccessControl {
	
	public final void handleResult(final ServiceResult result, final String serviceName,
			final String methodName, final ClientSession session, final ResponseBuilder builder) {

		final ServiceResult method;
		if (result!=null) {
			
			method = result;
		} else {
			
			// Without a precomputed result, access is checked here.
			method = checkAccess(serviceName, methodName, session);
		}

		// Code 15 routes to URL authentication instead of sending the result directly.
		if (method.getCode() == 15) {
			
			UrlAuthDispatcher.dispatch(getSession().getAuthService(), getSession().getMethodKey(serviceName, methodName), builder, method);
		} else {
			
			builder.send(method);
		}
	}
}
