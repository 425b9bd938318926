package unnamed;

import java.util.ArrayList;

import org.apache.mina.common.IoSession;
import org.apache.mina.handler.multiton.SingleSessionIoHandlerFactory;

/**
 * Makes the per-connection handlers; holds the event listeners they share and one codec factory.
 */
public abstract class DispatcherFactory implements SingleSessionIoHandlerFactory {

	private final ArrayList handlers = new ArrayList();
	private final MessageCodecFactory codec = new MessageCodecFactory();

	public final void addHandler(final ConnectionEventHandler handler) {
		this.handlers.add(handler);
	}

	public final void addHandlers(final ArrayList handlers) {
		this.handlers.addAll(handlers);
	}

	/**
	 * The live listener list, handed to each new connection handler.
	 */
	protected final ArrayList getHandlers() {
		return this.handlers;
	}

	protected final MessageCodecFactory getCodec() {
		return this.codec;
	}

	public abstract BaseConnectionHandler createSessionHandler(IoSession session);
}
