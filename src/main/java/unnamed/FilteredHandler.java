package unnamed;

/**
 * Base of the post-login step: marks the login reply with the session id.
 */
public abstract class FilteredHandler extends BaseService {

	public FilteredHandler(AbstractMessageAuthenticator a) {
		super(a);
	}

	protected void onForward(Recipient r, MessageParams reply) {
		reply.put("mcsid", r.getRemoteId());
	}
}
