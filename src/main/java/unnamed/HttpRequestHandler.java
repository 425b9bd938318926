/*
 * Base for admin HTTP endpoints: handle casts the connection and message to HTTP types and passes
 * the request to the subclass's respond only when both the API password and admin access checks
 * pass; otherwise it sends a forbidden response.
 */
package unnamed;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.MutableHttpResponse;

/**
 * Handler used to handle http request.
 * 
 */
public abstract class HttpRequestHandler extends AbstractAdminHandler {

  public final void handle(Connection conn, Object message) {
    com.topcmm.core.http.HttpConnection source = (com.topcmm.core.http.HttpConnection)conn;
    HttpRequest request = (HttpRequest)message;
    DefaultHttpResponse response = new DefaultHttpResponse();
    try {
      // checkApiPassword runs first, and && skips isAdminAccess when it fails; both receive null
      // as their second argument.
      if (checkApiPassword(request, null) && isAdminAccess(source, null)) {
        respond(source, request, response);
      }else {
        sendForbidden(source, request, response);
      }
    } finally {
      // The connection is closed after either response path, even if respond throws.
      source.close();
    }
  }
  
  protected abstract void respond(com.topcmm.core.http.HttpConnection source, HttpRequest request, MutableHttpResponse response) ;
  
}
