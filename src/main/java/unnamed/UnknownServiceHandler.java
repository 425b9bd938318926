/*
 * Fallback handler for messages that match no service. It logs the sender's address and the
 * message's string form at level 2 through LogHub. It sends no reply and does not close the
 * connection.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

public class UnknownServiceHandler implements Handler {

	private final static Logger log = Logger.getLogger(UnknownServiceHandler.class);
	
	public final void handle(Connection conn, Object msg) {
		
		final String errMsg = "Error message processing from :" + conn.getAddress() + 
			" ,service not found -- " + msg;
		LogHub.getInstance().log(new LogEvent(new LogSource(log), 
				errMsg, 2));
	}
}
