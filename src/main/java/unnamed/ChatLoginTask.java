/*
 * Adapts the login task to chat sessions: a retried result with code 0 or 5 becomes code 9 when
 * login parameter "i" is blank. On success the paired connection is marked active and logged in
 * and is registered under its remote id, and then the login data is forwarded.
 */
package unnamed;

public final class ChatLoginTask extends LoginSessionTask {

	public ChatLoginTask(LoginService core, Group group, Site routingData, ClientSession connection,
			 String username, String keyword, boolean checkRetry,
			MessageParams loginData) {
		super(core, group, routingData, connection, username, keyword, checkRetry,
				loginData);
	}

	
	@Override
	protected final boolean retryIfNeeded(ServiceResult result) {
		boolean retry;
		
		if ((retry = super.retryIfNeeded(result))) {
			// The retry decision itself is returned unchanged; only the result code may change.
			if (result.getCode() == 0 || result.getCode() == 5) {
				String status = this.loginParams.get("i").getValue().trim();

				if (status.length() == 0) {
					result.setCode(9);
				}
			}		
		}

		return retry;
	}
	
	@Override
	protected final void openSession(ServiceResult result) {
		PairedConnection connection;
		
		(connection = (PairedConnection)getSession()).setLastActive(System.currentTimeMillis());
		connection.setLoggedIn(true);
		connection.setPairing(connection.getChannel().getPairing());
		connection.getChannel().register(connection.getRemoteId(), connection);
		forwardToNext(getSession(), this.loginParams);
	
	}
}
