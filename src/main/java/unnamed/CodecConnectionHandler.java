/*
 * Connection handler that, when constructed, adds filters to the connection's MINA I/O session
 * filter chain: first the protocol codec filter, then the connection throttle filter, then the
 * write throttle filter, each added last.
 */
package unnamed;

import java.util.ArrayList;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.firewall.ConnectionThrottleFilter;
import org.apache.mina.filter.traffic.WriteThrottleFilter;

public final class CodecConnectionHandler extends BaseConnectionHandler {

	/**
	 * One codec filter, built from MessageCodecFactory, is shared by the filter chain of every
	 * connection.
	 */
	private static ProtocolCodecFilter codecFilter = new ProtocolCodecFilter(new MessageCodecFactory());
	
	public CodecConnectionHandler(Connection conn, ArrayList handlers, ConnectionThrottleFilter connectionThrottleFilter, WriteThrottleFilter writeThrottleFilter) {
		super(conn, handlers);

		conn.getIoSession().getFilterChain().addLast("codec", codecFilter);
		// Either throttle filter may be null, and a null filter is not added.
		if (connectionThrottleFilter != null) {
			conn.getIoSession().getFilterChain().addLast("connectionThrottleFilter", connectionThrottleFilter);
		}
		if (writeThrottleFilter != null) {
			conn.getIoSession().getFilterChain().addLast("writeThrottleFilter", writeThrottleFilter);
		}
	}
}
