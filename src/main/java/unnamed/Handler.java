package unnamed;

/**
 * A message handler: takes one message (XML element or HTTP request) from a connection.
 */
public interface Handler {
	void handle(Connection conn, Object message);
}
