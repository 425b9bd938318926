/*
 * Dispatches each incoming object to the first handler that accepts it, falling back to a handler
 * for unknown services. Any exception is passed to an error handler instead of propagating.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class HandlerChain {
	private ArrayList handlers;
	private UnknownServiceHandler fallbackHandler;
	private DispatchErrorHandler errorHandler;

	public HandlerChain() {
		this.handlers = new ArrayList();
		this.fallbackHandler = null;
		this.errorHandler = null;
		// The public constructor installs the default fallback and error handlers.
		this.fallbackHandler = new UnknownServiceHandler();
		this.errorHandler = new DispatchErrorHandler();
	}

	private HandlerChain(final UnknownServiceHandler fallbackHandler,
			final DispatchErrorHandler errorHandler) {
		this.handlers = new ArrayList();
		this.fallbackHandler = null;
		this.errorHandler = null;
		this.fallbackHandler = fallbackHandler;
		this.errorHandler = errorHandler;
	}

	public final void addHandler(final AttributedAction handler) {
		this.handlers.add(handler);
	}

	public final void dispatch(final Connection context, final Object o) {
		boolean handled = false;
		try {
			final Iterator it = this.handlers.iterator();
			// Handlers are tried in the order they were added, and the loop stops at the first one
			// returning true.
			while (it.hasNext() && !(handled = ((AttributedAction) it.next())
					.handle(context, o))) {
			}
			if (handled) {
				return;
			}
			this.fallbackHandler.handle(context, o);
		} catch (Exception ex) {
			// Exceptions from both the chain and the fallback end here, with the offending object
			// and connection.
			this.errorHandler.handle(context, o, ex);
			return;
		}
	}
}
