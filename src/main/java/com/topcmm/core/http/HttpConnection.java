package com.topcmm.core.http;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequestDecoder;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.handler.multiton.SingleSessionIoHandler;

import unnamed.Connection;
import unnamed.HandlerChain;
import unnamed.HttpResponseEncoder;

/**
 * One connection of the HTTP data API: own HTTP codec, each request goes through the handler chain.
 */
public final class HttpConnection extends Connection implements SingleSessionIoHandler {
	private final HandlerChain chain;

	public HttpConnection(IoSession session, HandlerChain chain) {
		super(session);
		this.chain = chain;
		session.getFilterChain().addLast("codec", new ProtocolCodecFilter(HttpResponseEncoder.class, HttpRequestDecoder.class));
	}

	public void messageReceived(Object message) throws Exception {
		chain.dispatch(this, message);
		// state 2: an upload was handled; it is answered with an empty 200
		if (getState() == 2) {
			send(new DefaultHttpResponse());
			close();
		}
	}

	public void exceptionCaught(Throwable cause) throws Exception {
		close();
	}

	public void sessionIdle(IdleStatus status) throws Exception {
		close();
	}

	public void sessionCreated() throws Exception {
	}

	public void sessionOpened() throws Exception {
	}

	public void sessionClosed() throws Exception {
	}

	public void messageSent(Object message) throws Exception {
	}
}
