/*
 * Carries the group, site and client session behind one authorization-URL request, and turns the
 * reply body into a code and a message on a ServiceResult. buildResponse decodes the bytes, splits
 * them at the first '|', clamps the code into range and remaps it when address is empty. The three
 * accessors hand the captured objects back to subclasses and callers.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * 解析授权网址的回应。
 */
public abstract class AsyncAuthUrl implements ResponseBuilder {

    protected final static Logger logger = Logger.getLogger(AsyncAuthUrl.class);
    private final Group           server;
    private final Site            site;
    private final ClientSession   session;
    /**
     * When this is empty, buildResponse folds every code into 2 or 4; for example "1" becomes 2,
     * and "25", already clamped to 3, becomes 4.
     */
    protected final String        address;

    public AsyncAuthUrl(Group server, Site site, ClientSession session,
        String path) {
        super();
        this.server = server;
        this.site = site;
        this.session = session;
        this.address = path;
    }

    public final Group getServer() {
        return this.server;
    }

    public final Site getSite() {
        return this.site;
    }

    public final ClientSession getSession() {
        return this.session;
    }

    /** 回应格式为 "代码" 或 "代码|讯息"。 */
    public ServiceResult buildResponse(byte[] payload, String source,
        String encoding, ServiceResult response) throws UnsupportedEncodingException {
        // Decoding happens outside the try, so an unknown encoding name throws
        // UnsupportedEncodingException to the caller instead of giving code 14.
        String value = new String(payload, encoding);
        int code;
        String message = "";

        String TARGET_ONLY = value.trim();
        int index = TARGET_ONLY.indexOf('|');
        String text = TARGET_ONLY;

        // The test is index > 0, so a leading '|' is not split off: "|x" is parsed whole, fails,
        // and ends as code 14.
        if (index > 0) text = TARGET_ONLY.substring(0, index);

        try {
            code = Integer.parseInt(text);
            // Only codes 0 and 5 keep the text after '|': "5|hello" gives code 5 and message
            // "hello", while "7|hello" gives 7 and an empty message.
            if (code == 0 || code == 5)
                if (index > 0) message = TARGET_ONLY.substring(index + 1);

            // 超出 0 到 19 的代码视为 3
            if (code > 19 || code < 0)
                code = 3;

            if (address.length() == 0)
                if (code == 0
                    || code == 1
                    || code == 2
                    || code == 5)
                    code = 2;
                else code = 4;
        }
        catch (Exception exception) {
            code = 14;
            LogHub.getInstance()
                .log(
                    new LogEvent(new LogSource(logger),
                        "AsyncAuthUrl parseResponse catched error: "
                            + exception + " -- " + source, 2));
        }

        response.setCode(code);
        response.setMessage(message);

        return response;
    }
}
