package com.topcmm.core.http;

import java.util.LinkedList;

/**
 * Normalizes a request path into the key of the path table: no leading slash, lower case.
 */
public final class PathParser {
	private final String path;

	public PathParser(String path) {
		this.path = path;
	}

	/**
	 * Drops empty and "." segments, lets ".." remove the previous one and joins the rest with
	 * "/" in lower case: "/API/./groupcache" gives "api/groupcache".
	 */
	public String normalize() {
		LinkedList<String> segments = new LinkedList<String>();
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0 || parts[i].equals("."))
				continue;
			if (parts[i].equals("..")) {
				if (!segments.isEmpty())
					segments.removeLast();
			} else
				segments.add(parts[i]);
		}
		StringBuilder sb = new StringBuilder();
		for (String segment : segments) {
			if (sb.length() > 0)
				sb.append('/');
			sb.append(segment);
		}
		return sb.toString().toLowerCase();
	}
}
