/*
 * Routes an HTTP request by its normalized URI path to a handler in the attribute map, and invokes
 * that handler only when it is an UploadHandler.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.PathParser;

/** 依请求路径分派给 UploadHandler。 */
public final class PathDispatcher extends AttributedAction {

    @Override
    public final boolean handle(Connection conn, Object message) {

        boolean result = false;
        HttpRequest httpRequest = (HttpRequest) message;
        String requestPath = httpRequest.getRequestUri().getPath();
        PathParser parser = new PathParser(requestPath);
        String path = parser.normalize();
        Handler handler;
        if ((handler = getAttributes().get(path)) != null)
            if (handler instanceof UploadHandler) {
                handler.handle(conn, message);
                result = true;
            }

        // False when the path has no handler or when its handler is not an UploadHandler.
        return result;
    }
}
