/*
 * Base handler that passes each received message on to a settable next chain; with no next chain
 * set, the message goes no further.
 */
package unnamed;

public abstract class ChainedHandler implements ConnectionEventHandler {

	private HandlerChain next;

	public final HandlerChain getNext() {
		
		return next;
	}
	
	public final void setNext(final HandlerChain h) {
		
		next = h;
	}
	
	public void onMessageReceived(final Connection conn, final Object o) {
		
		if (next!=null) {
			
			next.dispatch(conn, o);
		}
	}
}
