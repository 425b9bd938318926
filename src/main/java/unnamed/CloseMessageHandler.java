package unnamed;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

/**
 * Handles the Init message of a pending connection. Connections that are not pending or
 * not accepted are closed; accepted ones get a copy of the message.
 */
public class CloseMessageHandler implements Handler {

	private final Logger log = Logger.getLogger(CloseMessageHandler.class);
	
	/**
	 * Process incoming message.
	 */
	public final void handle(Connection conn, Object msg) {
		MessageParams m = (MessageParams)msg;
		// Removing from the pending map both checks that the connection was pending and ensures
		// its Init is handled once. A second Init finds nothing and closes the connection.
		if (ConnectionRegistry.connections.remove(conn) == null) {
			LogHub.getInstance().log(new LogEvent(new LogSource(log), "Invalid flash media transport message -- init, connection close", 0));
			conn.close(0);
		} else {
			if (!ChatApp.isValidConnection(conn)) {
				conn.close(0);
			} else {
				conn.process(m.clone());
			}
		}
	}
}
