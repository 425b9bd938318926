package com.topcmm.core.http;

import org.apache.asyncweb.common.DefaultHttpResponse;

/**
 * A response with a flag: HttpResponseEncoder writes one whose flag is not 0 as its body alone.
 */
public class StatusHttpResponse extends DefaultHttpResponse {
	private final int flag;

	public StatusHttpResponse(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
}
