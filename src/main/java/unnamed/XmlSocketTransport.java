/*
 * Socket transport configured with host, port and idle limits at construction. If no IO handler is
 * set before it is needed, it installs a default one.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

public final class XmlSocketTransport extends SocketTransport {
	public XmlSocketTransport(String host,int port,int maxidle,int readerIdleTime) {
		setHost(host);
		setPort(port);
		setMaxIdle(maxidle);
		setReaderIdleTime(readerIdleTime);
	}
	
	@Override
	protected final void ensureIoHandler() {
		// Only when no handler was set, a default processor with a single ServerHandler is
		// installed and the fallback is logged at level 1.
		if (getIoHandler() == null) {
			//no handler set: start the server with the default configuration
			LogHub.getInstance().log(new LogEvent(new LogSource(this.log),"No Xml Socket Transport IO Handler associated - using defaults",1));
			DefaultMessageProcessor nettyIoHandler = new DefaultMessageProcessor();
			nettyIoHandler.addHandler(new ServerHandler());
			setIoHandler(nettyIoHandler);
		}
	}
	
}
