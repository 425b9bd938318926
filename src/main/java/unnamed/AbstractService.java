package unnamed;

/**
 * A handler in an ordered service chain. forwardUpdate passes the message on to the next service.
 */
public abstract class AbstractService implements Handler {
	private Handler next;

	void setNext(Handler h) {
		this.next = h;
	}

	public final void forwardUpdate(Connection c, Object m) {
		if (this.next != null) {
			this.next.handle(c, m);
		}
	}
}
