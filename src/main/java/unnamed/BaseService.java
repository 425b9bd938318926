/*
 * Base for message handlers that hold one authenticator, given at construction and readable by
 * subclasses and callers.
 */
package unnamed;

import org.apache.log4j.Logger;

public abstract class BaseService extends AbstractService {
	protected static final Logger LOG = Logger
			.getLogger(BaseService.class);
	/**
	 * Set once in the constructor; subclasses call it to authenticate each incoming message.
	 */
	protected final AbstractMessageAuthenticator context;

	public BaseService(final AbstractMessageAuthenticator context) {
		this.context = context;
	}

	public final AbstractMessageAuthenticator getAuthenticator() {
		return this.context;
	}
}
