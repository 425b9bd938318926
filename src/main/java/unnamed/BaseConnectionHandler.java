/*
 * Turns MINA's per-session callbacks for one connection into calls on a list of
 * ConnectionEventHandler listeners. Each callback goes to every listener in index order, along
 * with the stored Connection. The list is kept by reference, not copied, so changes its owner
 * makes to it apply to later events. Each loop reads size on every pass.
 */
package unnamed;

import java.util.ArrayList;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.handler.multiton.SingleSessionIoHandler;

/**
 * Per-connection MINA handler: passes each event of its session to every listener of the factory's
 * list, in list order.
 */
public abstract class BaseConnectionHandler implements SingleSessionIoHandler {

	private final Connection conn;
	/**
	 * Raw list, so every element must be a ConnectionEventHandler, or the cast in listener throws
	 * ClassCastException.
	 */
	private final ArrayList handlers;

	public BaseConnectionHandler(final Connection conn, final ArrayList handlers) {
		this.conn = conn;
		this.handlers = handlers;
	}

	private ConnectionEventHandler listener(final int i) {
		return (ConnectionEventHandler) this.handlers.get(i);
	}

	public final void sessionCreated() {
		for (int i = 0; i < this.handlers.size(); i++) {
			listener(i).onCreated(this.conn);
		}
	}

	public final void sessionOpened() {
		for (int i = 0; i < this.handlers.size(); i++) {
			listener(i).onOpened(this.conn);
		}
	}

	public final void sessionClosed() {
		for (int i = 0; i < this.handlers.size(); i++) {
			listener(i).onClosed(this.conn);
		}
	}

	/**
	 * The idle status is not passed on, so listeners only learn that the connection went idle.
	 */
	public final void sessionIdle(final IdleStatus status) {
		for (int i = 0; i < this.handlers.size(); i++) {
			listener(i).onIdle(this.conn);
		}
	}

	public final void exceptionCaught(final Throwable cause) {
		for (int i = 0; i < this.handlers.size(); i++) {
			listener(i).onError(this.conn, cause);
		}
	}

	/**
	 * A listener that throws ends the loop, so the listeners after it do not get this message.
	 */
	public final void messageReceived(final Object message) {
		for (int i = 0; i < this.handlers.size(); i++) {
			listener(i).onMessageReceived(this.conn, message);
		}
	}

	public final void messageSent(final Object message) {
		for (int i = 0; i < this.handlers.size(); i++) {
			listener(i).onMessageSent(this.conn, message);
		}
	}
}
