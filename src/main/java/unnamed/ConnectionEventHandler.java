package unnamed;

/**
 * Listener of connection events; BaseConnectionHandler maps the MINA events onto these methods.
 */
public interface ConnectionEventHandler {

	void onCreated(Connection conn);

	void onOpened(Connection conn);

	void onClosed(Connection conn);

	void onIdle(Connection conn);

	void onError(Connection conn, Throwable t);

	void onMessageReceived(Connection conn, Object message);

	void onMessageSent(Connection conn, Object message);
}
