/*
 * HTTP handler that updates one user's profile in a group from request parameters. It resolves the
 * group from the request and requires both the API password check and the session check to pass.
 * It then finds the user's site by trimmed, lower-cased username, applies each supplied field,
 * rebuilds the user request, refreshes linked data and notifies clients. The reply is zeroBuffer
 * on success, oneBuffer for an unknown user, and otherwise a forbidden or not-found response; the
 * connection is always closed at the end.
 */
package unnamed;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;

public final class UpdateProfileHandler extends HttpAccessBase {
	
	private static final UpdateProfileHandler INSTANCE;
	
	static {
		
		INSTANCE = new UpdateProfileHandler();
	}
	
	public static UpdateProfileHandler getInstance() {
		
		return INSTANCE;
	}

	public final void handle(
    		final Connection conn, final Object msg) {
    	
        // The connection must be an HttpConnection and the message an HttpRequest, or these casts
        // throw before the try block starts.
        final HttpConnection localConn = (HttpConnection)conn;
        final HttpRequest localRequest = (HttpRequest)msg;
        final DefaultHttpResponse localResponse = new DefaultHttpResponse();
        // The finally block closes the connection on every path inside the try, including
        // exceptions thrown while parsing birth or gender.
        try {
            // check group access to this method
            final String sessionName = resolveGroup(localRequest);
	        final Group session = ChatApp.getGroupManager().getGroup(sessionName);
	        if ( session != null) {
	            // Both checks must pass, and the session check runs only when the API password
	            // check succeeds.
	            if (checkApiPassword(localRequest, session) && checkSession(localConn, session)) {
	                // A missing username stays empty and is looked up as such.
	                String username = "";
			        if (localRequest.getParameter("username") != null) {
			        	
			            // Names are trimmed and lower-cased, so " Bob " is looked up as "bob".
			            username = localRequest.getParameter("username").trim().toLowerCase();
			        }
			        final Site targetSite = session.getSite(username);
			        if ( targetSite != null) {
			            // check if password needed to be updated
			            if ( localRequest.getParameter("newpassword") != null) {
			                final String newPw = localRequest.getParameter("newpassword").trim();
			                // A new password that is blank after trimming leaves the key
			                // unchanged.
			                if ( newPw.length() > 0) {
			                    targetSite.setGroupKey(newPw);
			                }
			            }
			            // check if email address needed to be updated
			            if ( localRequest.getParameter("email") != null) {
			                // Unlike the password, email and location are trimmed but stored even
			                // when empty.
			                final String email = localRequest.getParameter("email").trim();
			                targetSite.getSessionFlow().setEmail(email);
			            }
			            // check if location needed to be updated
			            if ( localRequest.getParameter("location") != null) {
			                final String location = localRequest.getParameter("location").trim();
			                targetSite.getSessionFlow().setLocation(location);
			            }
			            // check if birthday needed to be updated
			            if ( localRequest.getParameter("birth") != null) {
			                // A non-numeric birth or gender throws NumberFormatException; fields
			                // already set stay set, and the connection is still closed.
			                final long birth = Long.parseLong(localRequest.getParameter("birth"));
			                targetSite.getSessionFlow().setBirthTime(birth);
			            }
			            // check if gender needed to be updated
			            if ( localRequest.getParameter("gender") != null) {
			                final int gender = Integer.parseInt(localRequest.getParameter("gender"));
			                targetSite.getSessionFlow().setGender(gender);
			            }
			            // check if avatar needed to be updated
			            if ( localRequest.getParameter("avatar") != null) {
			                // Avatar and personal message are stored without trimming.
			                final String avatar = localRequest.getParameter("avatar");
			                targetSite.getSessionFlow().setAvatarUrl(avatar);
			            }
			            // check if personal message needed to be updated, empty value allowed
			            if ( localRequest.getParameter("personalmessage") != null) {
			                final String personalmessage = localRequest.getParameter("personalmessage");
			                targetSite.getSessionFlow().setPersonalMessage(personalmessage);
			            }
			            // The user request is rebuilt only after every field update, so linked
			            // data and clients see the new values.
			            final MessageParams m = targetSite.createUserRequest();
			            targetSite.refreshLinked(m);
		                // Clients are sent a clone with r set to 0, not m itself.
		                final MessageParams r = m.clone();
		                r.put("r", String.valueOf(0));
		                targetSite.notifyClientsFirst(r);
			            // Duplicating the shared buffer gives each response its own position and
			            // limit.
			            sendResponse(localConn, localRequest, localResponse, zeroBuffer.duplicate());
			        } else {
			        	
			            // no such target user found
			            sendResponse(localConn, localRequest, localResponse, oneBuffer.duplicate());
			        }
	    	    } else {
	    	    	
	                // not authorized
	                sendForbidden(localConn, localRequest, localResponse);
	            }
	        } else {
	        	
	            // No group matches the resolved name.
	            sendNotFound(localConn, localRequest, localResponse);
	        }
        } finally {
        	
            localConn.close();
        }
    }
}
