/*
 * Handles client pings. An authenticated ping updates the session's last-active time and, unless
 * the log level is 3, logs the client's remote address at level 3. Pings that fail authentication
 * are ignored.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

public abstract class PingHandler extends BaseService
{
	protected PingHandler(AbstractMessageAuthenticator config)
	{
		super(config);
	}

	public final void handle(Connection requestContext, Object message)
	{
		MessageParams params = (MessageParams)message;
		ClientSession session;
		if((session = context.authenticate(requestContext,params)) == null)
			return;

		session.setLastActive(System.currentTimeMillis());
		if(ChatApp.logLevel != 3)
		LogHub.getInstance().log(new LogEvent(new LogSource(LOG),"client ping the server :" + session.getContext().getIoSession().getRemoteAddress(),3)); 
	}
}
