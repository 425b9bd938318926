/*
 * Adds a super admin over HTTP. After the API password and session checks, it encodes the password
 * with ChatApp.stringCodec, appends a user entry under host/super-admin in the loaded
 * configuration and saves it, and only then registers the user with ChatApp. The reply is
 * zeroBuffer on success and oneBuffer for a failed check, an existing super admin, a failed save
 * or any exception.
 */
package unnamed;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.jchat.ChatApp;
import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;

public final class LoginHandler
  extends ApiAccessFilter
{
  public final void handle(final Connection connection,
                           final Object message) {
    HttpConnection httpConnection = (HttpConnection)connection;
    HttpRequest request = (HttpRequest)message;
    DefaultHttpResponse response = new DefaultHttpResponse();
    try {
      if (checkApiPassword(request, null) &&
          checkSession(httpConnection, null)) {
        // A missing username throws NullPointerException, which the catch turns into a oneBuffer
        // reply.
        String username = request.getParameter("username").trim();
        String password = request.getParameter("password");
        // check user if existed
        if (ChatApp.isSuperAdmin(username)) {
          sendResponse(httpConnection, request, response, oneBuffer.duplicate());
          return;
        }

        // add user to the configuration
        // 加密憑證
        String md5password = 
          ChatApp.stringCodec.encode(password, "UTF-8");

        MessageParams cfg = ChatApp.getConfigProvider().load(true);

        MessageParams host = cfg.getChild("host");

        // add to super admin
        MessageParams superAdmin = host.getChild("super-admin");
        MessageParams admin = new MessageParams("user");
        admin.put("name", username);
        admin.put("passwd", md5password);
        admin.put("md5", "On");
        superAdmin.addChild(admin);

        // The live super admin list is changed only after the save succeeds, so a failed save
        // registers no one.
        if (ChatApp.getConfigProvider().save(cfg)) {
          UserEntry loginRequest = new UserEntry(
              username, 
              md5password, 
              true);
          // login 用户
          ChatApp.addSuperAdmin(loginRequest);
          sendResponse(httpConnection, request, response, zeroBuffer.duplicate());
          return;
        }
        else {
          sendResponse(httpConnection, request, response, oneBuffer.duplicate());
          return;
        }
      }
      else {
        sendResponse(httpConnection, request, response, oneBuffer.duplicate());
        return;
      }
    }
    catch (Exception e) {
      sendResponse(httpConnection, request, response, oneBuffer.duplicate());
      return;
    }
    finally {
      httpConnection.close();
    }
  }

}
