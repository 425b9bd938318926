package unnamed;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.common.IoSession;

/**
 * One client connection over a MINA session (XML socket or HTTP data API).
 */
public class Connection {

	private final IoSession session;
	private final AtomicInteger floodCount = new AtomicInteger();
	private final AtomicBoolean closeRequested = new AtomicBoolean();
	private volatile int state;

	public Connection(final IoSession session) {
		this.session = session;
	}

	public final IoSession getIoSession() {
		return this.session;
	}

	/**
	 * The remote IP as text, e.g. "127.0.0.1".
	 */
	public final String getAddress() {
		final SocketAddress remote = this.session.getRemoteAddress();
		if (remote instanceof InetSocketAddress) {
			return ((InetSocketAddress) remote).getAddress().getHostAddress();
		}
		return String.valueOf(remote);
	}

	public final boolean isConnected() {
		return this.session.isConnected();
	}

	/**
	 * Writes msg to the session (encoded by the session's codec filter); nothing when closed.
	 */
	public void send(final Object msg) {
		if (this.session.isConnected()) {
			this.session.write(msg);
		}
	}

	/**
	 * Closes after the pending writes are flushed; asked once only: after a failed write MINA keeps
	 * that write queued, and each further request would flush it again from the error handler.
	 */
	public void close() {
		if (this.closeRequested.compareAndSet(false, true)) {
			this.session.closeOnFlush();
		}
	}

	public void close(final int reason) {
		close();
	}

	public final int getState() {
		return this.state;
	}

	public final void setState(final int state) {
		this.state = state;
	}

	/**
	 * A connection is authenticated once it has left the pending map (its Init was handled).
	 */
	public final boolean isAuthenticated() {
		return !ConnectionRegistry.connections.containsKey(this);
	}

	/**
	 * Returns the count before incrementing it.
	 */
	public final int getFloodCount() {
		return this.floodCount.getAndIncrement();
	}

	/**
	 * Hands a message to the service chain (item handling, login, post-login step).
	 */
	public final void process(final Object m) {
		ServiceRegistry.getInstance().handle(this, m);
	}
}
