/*
 * Logs connection lifecycle events through LogHub and calls ErrorResponder.respond on I/O and
 * decoder errors, on close, and on idle timeout from remote hosts. Received messages are logged,
 * then passed on toward the HandlerChain set as the next handler in the constructor. Routine
 * logging is skipped when ChatApp.logLevel is 3; opening, idle, decoder and other error logs are
 * not.
 */
package unnamed;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.traffic.IoFloodException;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

public class ServerHandler extends ChainedHandler {
	private static final Logger logger = Logger.getLogger(ServerHandler.class);

	public ServerHandler() {
		setNext( new HandlerChain() );
	}
	
	@Override
	public final void onMessageReceived(Connection con, Object decodedMessage) {
		if (ChatApp.logLevel != 3)
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Message received from [ip:").append(con.getIoSession().getRemoteAddress()).append("] -- ").append(decodedMessage).toString(), 3));
		
		super.onMessageReceived(con, decodedMessage);
	}

	public final void onError(Connection con, Throwable t) {
		if (t instanceof IoFloodException) {
			// Floods are logged only when the count is a multiple of 500, for example 500 and 1000
			// but not 501, and the connection gets no response here.
			if (con.getFloodCount() % 500 == 0)
				LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Connection exception caught [").append(con.getIoSession().getRemoteAddress()).append("] -- ").append(t).toString(), 2));
		}
		else if (t instanceof IOException) {
			if (ChatApp.logLevel != 3)
				LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Connection exception caught [").append(con.getIoSession().getRemoteAddress()).append("] -- ").append(t).toString(), 2));
			
			ErrorResponder.respond(con);
		}
		else if (t instanceof ProtocolDecoderException) {
			// Decoder errors respond before logging, while I/O errors respond after.
			ErrorResponder.respond(con);			
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Connection exception caught [").append(con.getIoSession().getRemoteAddress()).append("] -- ").append(t).toString(), 2));
		}
		else {
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Connection exception caught [").append(con.getIoSession().getRemoteAddress()).append("] -- ").append(t).toString(), 2));
		}		
	}
	
	public final void onMessageSent(Connection con, Object obj) {
		if (ChatApp.logLevel != 3)
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Message sent [").append(con.getIoSession().getRemoteAddress()).append("] -- ").append(obj).toString(), 3));
	}

	public final void onClosed(Connection con) {
		if (ChatApp.logLevel != 3)
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Connection closed [").append(con.getIoSession().getRemoteAddress()).append("]").toString(), 3));
		
		// Closing also calls ErrorResponder.respond, as I/O errors do.
		ErrorResponder.respond(con);
	}

	public final void onCreated(Connection con) {
		if (ChatApp.logLevel != 3)
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Connection created [").append(con.getIoSession().getRemoteAddress()).append("]").toString(), 3));
	}

	public final void onIdle(Connection con) {
		String address = null;

		try {
			// If reading the remote address throws, address becomes an empty string instead of the
			// idle callback failing.
			address = con.getIoSession().getRemoteAddress().toString();
		}
		catch (Exception ex) {
			address = "";
		}

		// idle connections from the local machine or the configured host are kept open
		if (address.indexOf("127.0.0.1") == -1 && address.indexOf(ChatApp.getConfig().getHost()) == -1) {
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Connection idle [").append(address).append("]").toString(), 2));
			ErrorResponder.respond(con);
		}
	}

	public final void onOpened(Connection con) {
		LogHub.getInstance().log(new LogEvent(new LogSource(logger), new StringBuilder("Connection opened [").append(con.getIoSession().getRemoteAddress()).append("]").toString(), 1));
		// Registers an IdleConnectionChecker per connection in the shared ConnectionRegistry;
		// DatabaseConfigHandler removes the entry when it handles a request.
		ConnectionRegistry.connections.put(con, new IdleConnectionChecker(con));
	}

}
