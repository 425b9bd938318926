package unnamed;

/**
 * MIME types of the data-API replies, by file extension.
 */
public final class RequestCache {
	/**
	 * The lower-cased extension of a file name ("" when it has none).
	 */
	public static String load(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot == -1 ? "" : fileName.substring(dot + 1).toLowerCase();
	}

	/**
	 * The MIME type of an extension, null if unknown.
	 */
	public String get(String ext) {
		if ("xml".equals(ext))
			return "text/xml; charset=UTF-8";
		if ("txt".equals(ext))
			return "text/plain";
		if ("html".equals(ext))
			return "text/html";
		return null;
	}
}
