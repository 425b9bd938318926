/*
 * Runs one shared HTTP/1.1 client on an Apache HttpCore NIO reactor. getInstance builds the
 * reactor, connection pool and request processor once, then passes the executor a runnable that
 * drives the reactor with a client dispatch. get turns a URL into a host and a request target and
 * starts a GET through the pooled requester, with a PendingRequest as the completion callback. A
 * failure before the request is under way goes to that same callback.
 */
package unnamed;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.impl.nio.DefaultHttpClientIODispatch;
import org.apache.http.impl.nio.pool.BasicNIOConnPool;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.impl.nio.reactor.IOReactorConfig;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.nio.protocol.BasicAsyncRequestProducer;
import org.apache.http.nio.protocol.BasicAsyncResponseConsumer;
import org.apache.http.nio.protocol.HttpAsyncRequestExecutor;
import org.apache.http.nio.protocol.HttpAsyncRequester;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOReactorException;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.log4j.Logger;

/**
 * Asynchronous HTTP client (one I/O reactor on a daemon thread) for auth URLs and user-data callbacks.
 */
public final class ReactorService {
	static final Logger logger = Logger.getLogger(ReactorService.class);
	private static ReactorService instance = null;

	final ConnectingIOReactor ioReactor;
	private final DaemonThreadExecutor executor;
	private final BasicNIOConnPool pool;
	private final HttpAsyncRequester requester;

	private ReactorService() throws IOReactorException {
		// Connect and socket timeouts are 30 s.
		this.ioReactor = new DefaultConnectingIOReactor(IOReactorConfig.custom()
				.setConnectTimeout(30000).setSoTimeout(30000).build());
		this.executor = new DaemonThreadExecutor(this);
		// Connect timeout of the pool in milliseconds, the same value as the reactor's.
		this.pool = new BasicNIOConnPool(this.ioReactor, 30000, ConnectionConfig.DEFAULT);
		// The processor adds Content-Length or Transfer-Encoding when an entity exists, the Host
		// header and Connection keep-alive control to each outgoing request.
		this.requester = new HttpAsyncRequester(HttpProcessorBuilder.create()
				.add(new RequestContent()).add(new RequestTargetHost())
				.add(new RequestConnControl()).build());
	}

	/**
	 * Created once; the reactor then runs on its own daemon thread.
	 */
	public static synchronized ReactorService getInstance() {
		if (instance == null) {
			try {
				instance = new ReactorService();
			} catch (IOReactorException e) {
				// instance stays null here, so a later call tries again.
				throw new IllegalStateException("init reactor error: " + e, e);
			}
			// Started only after instance is assigned, so the dispatch loop is launched once for
			// each service created.
			instance.execute(new ReactorRunnable(instance, new DefaultHttpClientIODispatch(
					new HttpAsyncRequestExecutor(), ConnectionConfig.DEFAULT)));
		}
		return instance;
	}

	/**
	 * GET url; the reply body goes to b.buildResponse and then b.send with r. A request that cannot
	 * be started fails like an unreachable one.
	 */
	public final void get(String url, String charset, ResponseBuilder b, ServiceResult r) {
		// Created before parsing so that a malformed URL can still be reported through the
		// callback.
		final PendingRequest request = new PendingRequest(this, url, charset, b, r);
		try {
			final URI uri = new URI(url);
			String target = uri.getRawPath();
			if (target == null || target.length() == 0) {
				target = "/";
			}
			if (uri.getRawQuery() != null) {
				target = target + "?" + uri.getRawQuery();
			}
			// Without an explicit port getPort returns -1, and HttpHost then uses the scheme's
			// default port.
			final HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			this.requester.execute(new BasicAsyncRequestProducer(host, new BasicHttpRequest("GET", target)),
					new BasicAsyncResponseConsumer(), this.pool, new BasicHttpContext(), request);
		} catch (Exception e) {
			request.failed(e);
		}
	}

	public final void execute(Runnable r) {
		this.executor.execute(r);
	}
}
