/*
 * Binds a MINA NIO TCP acceptor on the address ServerBase builds. start derives the address, lets
 * a subclass supply the handler through ensureIoHandler, applies the idle times and binds. The
 * acceptor is stored only after binding succeeds; a failed bind disposes it and throws
 * IllegalStateException.
 */
package unnamed;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoHandler;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * A TCP listener: a MINA NioSocketAcceptor with the set handler and idle times (seconds, 0 = off).
 */
public class SocketTransport extends ServerBase {

	protected final Logger log = Logger.getLogger(getClass());

	private int maxIdle;
	private int readerIdleTime;
	private IoHandler ioHandler;
	private IoAcceptor acceptor;

	public final void setMaxIdle(final int seconds) {
		this.maxIdle = seconds;
	}

	public final void setReaderIdleTime(final int seconds) {
		this.readerIdleTime = seconds;
	}

	public final IoHandler getIoHandler() {
		return this.ioHandler;
	}

	public final void setIoHandler(final IoHandler ioHandler) {
		this.ioHandler = ioHandler;
	}

	/**
	 * Null until start() has bound the port.
	 */
	public final IoAcceptor getAcceptor() {
		return this.acceptor;
	}

	/**
	 * Hook run before the handler is read, so a subclass can set ioHandler here.
	 */
	protected void ensureIoHandler() {
	}

	public void start() {
		init();
		ensureIoHandler();
		final NioSocketAcceptor socketAcceptor = new NioSocketAcceptor();
		// Lets a restart bind a port whose old sockets are still in TIME_WAIT.
		socketAcceptor.setReuseAddress(true);
		socketAcceptor.setHandler(this.ioHandler);
		socketAcceptor.getSessionConfig().setBothIdleTime(this.maxIdle);
		socketAcceptor.getSessionConfig().setReaderIdleTime(this.readerIdleTime);
		try {
			socketAcceptor.bind(getSocketAddress());
		} catch (IOException e) {
			socketAcceptor.dispose();
			throw new IllegalStateException("Cannot listen on " + getHost() + ":" + getPort() + " -- " + e, e);
		}
		this.acceptor = socketAcceptor;
	}
}
