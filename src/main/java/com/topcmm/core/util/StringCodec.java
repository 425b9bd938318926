/*
 * Hashes text, encoded in the named charset, with MD5 and writes the 16-byte digest as 32
 * lower-case hex digits.
 */
package com.topcmm.core.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashing of text, as lower-case hex (password hashes and conversation keys).
 */
public final class StringCodec {

	public final String encode(final String text, final String charset) {
		final byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name is the caller's error, so it is rethrown as an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException(e.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
		final StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < digest.length; i++) {
			// Masking makes the byte unsigned, and the zero pad keeps two digits per byte because
			// toHexString drops leading zeros, so 0x0a becomes "0a", not "a".
			final int b = digest[i] & 0xff;
			if (b < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}
}
