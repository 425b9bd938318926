package unnamed;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.util.EntityUtils;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * One outstanding GET of the ReactorService. The reply is handed to its builder off the reactor thread.
 */
public final class PendingRequest implements FutureCallback<HttpResponse>, Runnable {
	final ServiceResult result;
	private final ReactorService reactor;
	private final String url;
	private final String charset;
	private final ResponseBuilder builder;
	private byte[] body = new byte[0];

	PendingRequest(ReactorService reactor, String url, String charset,
			ResponseBuilder builder, ServiceResult result) {
		this.reactor = reactor;
		this.url = url;
		this.charset = charset;
		this.builder = builder;
		this.result = result;
	}

	/**
	 * A 2xx reply keeps its body and is built on another thread; any other status fails.
	 */
	public final void completed(HttpResponse resp) {
		final int status = resp.getStatusLine().getStatusCode();
		if (status < 200 || status > 299) {
			failed(new IOException("HTTP status: " + resp.getStatusLine()));
			return;
		}
		try {
			final HttpEntity entity = resp.getEntity();
			if (entity != null) {
				this.body = EntityUtils.toByteArray(entity);
			}
		} catch (IOException e) {
			failed(e);
			return;
		}
		this.reactor.execute(this);
	}

	/** The listener gets code 13. */
	public final void failed(Exception ex) {
		LogHub.getInstance().log(new LogEvent(new LogSource(ReactorService.logger),
				"Request failed: " + address() + " -- " + ex, 2));
		this.reactor.execute(new ListenerRunnable(this, this.builder));
	}

	public final void cancelled() {
		LogHub.getInstance().log(new LogEvent(new LogSource(ReactorService.logger),
				"Request cancelled: " + address(), 2));
		this.reactor.execute(new ListenerRunnable(this, this.builder));
	}

	/** The URL without its query (which may carry a password), for log lines. */
	private String address() {
		final int q = this.url.indexOf('?');
		return q < 0 ? this.url : this.url.substring(0, q);
	}

	/** A body that cannot be read gives code 14. */
	public final void run() {
		try {
			this.builder.buildResponse(this.body, this.url, this.charset, this.result);
		} catch (Exception e) {
			this.result.setResultCode(14);
			LogHub.getInstance().log(new LogEvent(new LogSource(ReactorService.logger),
					"Build response error: " + e + " -- " + address(), 2));
		}
		this.builder.send(this.result);
	}
}
