package unnamed;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * Logs a handler failure; the connection stays open and nothing is sent back.
 */
public class DispatchErrorHandler {

	private final static Logger log = Logger.getLogger(DispatchErrorHandler.class);

	public final void handle(Connection c, Object m, Exception e) {
		final String errMsg = "Error message processing from :" + c.getAddress() + " -- " + m + " -- " + e;
		LogHub.getInstance().log(new LogEvent(new LogSource(log), errMsg, 2));
	}
}
