/*
 * Handles an HTTP request that blocks or looks up a friend for one user in a named group, then
 * tells that user's clients and the friend side about it. The group comes from resolveGroup, and
 * the API password and session checks must pass before any parameter is read. Action 0 calls block
 * on the user's default store and any other action calls findMember. When a ChannelMember comes
 * back, its state is set to 0, notifications go out and a zeroBuffer reply is sent; otherwise the
 * reply is oneBuffer.
 */
package unnamed;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;
import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;

public final class FriendBlockHandler extends HttpAccessBase {
  private static final FriendBlockHandler INSTANCE =
    new FriendBlockHandler();

  public static FriendBlockHandler getInstance() {
    return INSTANCE;
  }

  public final void handle(final Connection connection,
                           final Object message) {
    HttpConnection httpConnection = (HttpConnection)connection;
    HttpRequest request = (HttpRequest)message;
    DefaultHttpResponse response = new DefaultHttpResponse();
    try {
      // An unknown group gets a not-found reply rather than a forbidden one.
      String servername = resolveGroup(request);
      // 過濾server
      Group server = ChatApp.getGroupManager().getGroup(servername);
      if (server != null) {
        // 过滤密码 
        if (!checkApiPassword(request, server) ||
            !checkSession(httpConnection, server)) {
          sendForbidden(httpConnection, request, response);
          return;
        }
        // Names are trimmed and lowercased; a missing parameter leaves an empty string.
        String username = "";
        if (request.getParameter("username") != null) {
          username = request.getParameter("username").trim().
            toLowerCase();
        }

        String friendUsername = "";
        if (request.getParameter("friendusername") != null) {
          friendUsername = 
            request.getParameter("friendusername").trim().
            toLowerCase();
        }

        int action = 0;
        if (request.getParameter("action") != null) {
          // A non-numeric action throws NumberFormatException out of handle, after the finally
          // block has closed the connection.
          action = Integer.parseInt(request.getParameter("action"));
        }

        // block or unblock
        Site site = server.getSite(username);
        ChannelMember friend = null;
        // With no site for the username, friend stays null and the reply is oneBuffer.
        if (site != null) {
          if (action == 0) {
            friend = ChatApp.getAccessFilter().block(
                site.getDefaultStore(),
                friendUsername);
          }
          else {
            friend = ChatApp.getAccessFilter().findMember(
                site.getDefaultStore(), 
                friendUsername, 
                false);
          }
        }
        if (friend != null) {
          // State 0 is set for both actions, not only for blocking.
          friend.setState(0);
          MessageParams params = new MessageParams("BLK");
          params.put("fn", friendUsername);
          params.put("act", String.valueOf(action));
          // Both notices carry the group manager's default level.
          params.put(
              "toulv", 
              String.valueOf(ChatApp.getGroupManager().getDefaultLevel()));
          params.
            put("r", String.valueOf(0));

          // notify the user's clients
          site.notifyClientsFirst(params);

          // notify friend's client
          RoomStateService.deliverMessage(action, 
                                           server, 
                                           site, 
                                           friendUsername, 
                                           ChatApp.getGroupManager().getDefaultLevel());
          sendResponse(
              httpConnection, 
              request,
              response, 
              zeroBuffer.duplicate());
        }
        else {
          sendResponse(httpConnection, request, response, oneBuffer.duplicate());
        }
      }
      else {
        sendNotFound(httpConnection, request, response);
      }
    }
    finally {
      // The connection is closed on every path, including the early forbidden return.
      httpConnection.close();
    }
  }

}
