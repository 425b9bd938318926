package unnamed;

import java.util.ArrayList;

import org.apache.mina.common.IoSession;
import org.apache.mina.handler.multiton.SingleSessionIoHandlerFactory;

/**
 * Makes the per-connection handlers; holds the event listeners they share and one codec factory.
 */
public abstract class DispatcherFactory implements SingleSessionIoHandlerFactory {

	private final ArrayList filters = new ArrayList();
	private final MessageCodecFactory codec = new MessageCodecFactory();

	public final void dispatchEvent(final ConnectionEventHandler handler) {
		this.filters.add(handler);
	}

	public final void dispatchList(final ArrayList handlers) {
		this.filters.addAll(handlers);
	}

	/**
	 * The live listener list, handed to each new connection handler.
	 */
	protected final ArrayList getFilters() {
		return this.filters;
	}

	protected final MessageCodecFactory getCodec() {
		return this.codec;
	}

	public abstract BaseConnectionHandler createSessionHandler(IoSession session);
}
