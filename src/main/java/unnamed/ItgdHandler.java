package unnamed;

public final class ItgdHandler extends AbstractCommand
{
	private SessionFilter filter;

	public ItgdHandler(CommandConfig config, SessionFilter filter)
	{
		super(config);
		this.filter = filter;
	}

	public final void handle(RequestContext requestContext, Object message)
	{
		MessageParams params = (MessageParams)message;
		ClientSession session;
		// If authentication fails, the filter may admit the request, and authentication is then
		// retried once. Otherwise the request is dropped.
		if((session = getContext().authenticate(requestContext,params)) == null)
		{
			if(filter.check(requestContext,params,LOG))
			session = getContext().authenticate(requestContext,params);
			else
			return;
		}
		if(params.getParam("u") != null)
		{
			forwardUpdate(requestContext,message);
		}else
		{
			params = params.clone();
			// itgd is 0 when the server count is 0, else 1.
			params.setParam("itgd",(session.getServer().getCount() == 0) ? "0" : "1");
			requestContext.send(params);
		}
	}
}
