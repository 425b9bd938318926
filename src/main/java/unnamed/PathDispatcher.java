package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.PathParser;

/** 依请求路径分派给 UploadHandler。 */
public final class PathDispatcher extends AttributedAction {

    @Override
    public final boolean handle(Connection conn, Object indata) {

        boolean result = false;
        HttpRequest httpRequest = (HttpRequest) indata;
        String requestPath = httpRequest.getRequestUri().getPath();
        PathParser parser = new PathParser(requestPath);
        String formatedRequestPath = parser.normalize();
        Handler handler;
        // true is returned only when the handler under the normalized path is an UploadHandler.
        // Any other handler is not invoked.
        if ((handler = getAttributes().get(formatedRequestPath)) != null)
            if (handler instanceof UploadHandler) {
                handler.handle(conn, indata);
                result = true;
            }

        return result;
    }
}
