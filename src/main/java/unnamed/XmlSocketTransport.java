package unnamed;

import com.topcmm.core.util.LogEntry;
import com.topcmm.core.util.LogService;
import com.topcmm.core.util.LoggerAdapter;

public final class XmlSocketTransport extends SocketTransport {
	public XmlSocketTransport(String host,int port,int maxidle,int readerIdleTime) {
		setHost(host);
		setPort(port);
		setMaxIdle(maxidle);
		setReaderIdleTime(readerIdleTime);
	}
	
	/**
	 * A default handler with a ServerHandler is installed only when none was set, so a handler
	 * configured earlier is kept.
	 */
	@Override
	protected final void ensureIoHandler() {
		if (getIoHandler() == null) {
			//no handler set: start the server with the default configuration
			LogService.getInstance().log(new LogEntry(new LoggerAdapter(this.log),"No Xml Socket Transport IO Handler associated - using defaults",1));
			TransportIoHandler nettyIoHandler = new TransportIoHandler();
			nettyIoHandler.setHandler(new ServerHandler());
			setIoHandler(nettyIoHandler);
		}
	}
	
}
