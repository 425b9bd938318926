package unnamed;

/**
 * Listener of connection events; BaseConnectionHandler maps the MINA events onto these methods.
 */
public interface ConnectionEventHandler {

	void onClose(Connection2 conn);

	void onReset(Connection2 conn);

	void onOpen(Connection2 conn);

	void onTimeout(Connection2 conn);

	void onError(Connection2 conn, Throwable t);

	void onSuccess(Connection2 conn, Object message);

	void onUpdate(Connection2 conn, Object message);
}
