/*
 * Gates HTTP API calls with two checks that subclasses inherit but cannot override: the server
 * mode must be 3 and the admin access rule must allow the connection, and the request must carry
 * the configured API password.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;

public abstract class ApiAccessFilter extends HttpAccessBase
{
	/**
	 * Passes only when the server settings mode is 3 and the admin API access rule allows the
	 * connection.
	 */
	@Override
	protected final boolean checkSession(HttpConnection connection, Group channel)
	{
		if(ChatApp.mode == 3 && ChatApp.getAdminConfig().isAllowed(connection))
			return true;
		else
			return false;
	}

	@Override
	protected final boolean checkApiPassword(HttpRequest request, Group channel)
	{
		boolean b = true;
		// An empty configured password turns the check off. A missing apipwd parameter is compared
		// as an empty string, and any exception fails the check.
		if(ChatApp.getAdminConfig().getApiPassword().length() > 0)
		try{
			String pwd = "";
			if(request.getParameter("apipwd") != null)
			pwd = request.getParameter("apipwd").trim();
			if(!ChatApp.getAdminConfig().getApiPassword().equals(pwd))
			b = false;
		}catch(Exception e){
			b = false;
		}
		return b;
	}
}
