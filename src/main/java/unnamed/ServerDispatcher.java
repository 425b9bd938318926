/*
 * Broadcasts a message across one group by calling notifyClientsFirst on each of its sites, in
 * array order.
 */
package unnamed;

public final class ServerDispatcher {

	private final Group server;
	
	public ServerDispatcher(final Group s) {
		
		server = s;
	}

	public final void dispatch(final MessageParams msg) {
		
		final Site[] tmpArr = server.getSites();
		for (int i=0; i < tmpArr.length; i++) {
			final Site client = tmpArr[i];
			client.notifyClientsFirst(msg);
		}
	}
}
