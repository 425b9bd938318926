package unnamed;

public final class ItgdHandler extends BaseService
{
	private SessionFilter filter;

	public ItgdHandler(AbstractMessageAuthenticator config, SessionFilter filter)
	{
		super(config);
		this.filter = filter;
	}

	public final void handle(Connection requestContext, Object message)
	{
		MessageParams params = (MessageParams)message;
		ClientSession session;
		// If authentication fails, the filter may admit the request, and authentication is then
		// retried once. A request still without a session is dropped.
		if((session = getAuthenticator().authenticate(requestContext,params)) == null)
		{
			if(filter.check(requestContext,params,LOG))
			session = getAuthenticator().authenticate(requestContext,params);
			if(session == null)
			return;
		}
		if(params.get("u") != null)
		{
			forwardUpdate(requestContext,message);
		}else
		{
			params = params.clone();
			// itgd is 0 when the group has no integrated database (type 0), else 1.
			params.put("itgd",(session.getServer().getDbType() == 0) ? "0" : "1");
			requestContext.send(params);
		}
	}
}
