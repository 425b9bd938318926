package com.topcmm.core.util;

/**
 * Number parsing of trimmed text.
 */
public final class NumberParser {

	private NumberParser() {
	}

	public static double parseDouble(final String s) {
		return Double.parseDouble(s.trim());
	}
}
