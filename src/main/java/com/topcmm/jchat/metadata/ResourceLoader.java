/*
 * Loads two XML resources from the classpath when the class initializes and parses each into
 * MessageParams. The results are kept in static fields, and the getters return them as they are.
 * read buffers the whole stream in memory before parsing. A missing resource or a read failure
 * yields null instead of an exception, so callers must handle null.
 */
package com.topcmm.jchat.metadata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.MessageDecoder;
import unnamed.MessageParams;

/**
 * The default language strings and client settings shipped on the classpath, each parsed once
 * and shared (callers clone).
 */
public final class ResourceLoader {
	/**
	 * Static initializers run in order when the class loads, so both files are read before any
	 * getter can be called.
	 */
	private static final MessageParams defaultParams = read("/com/topcmm/jchat/metadata/language.xml");
	private static final MessageParams clientConfig = read("/com/topcmm/jchat/metadata/client-config.xml");

	private ResourceLoader() {
	}

	public static MessageParams getDefaultParams() {
		return defaultParams;
	}

	public static MessageParams getClientConfig() {
		return clientConfig;
	}

	private static MessageParams read(final String resource) {
		final InputStream in = ResourceLoader.class.getResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The parser gets the complete byte array, never a partly read stream.
			return new MessageDecoder().parse(out.toByteArray());
		} catch (IOException e) {
			return null;
		} finally {
			try {
				// The stream is closed in finally on both success and failure, and a failing close
				// is ignored so it cannot replace the parsed result.
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
