package unnamed;

import org.apache.asyncweb.common.HttpRequest;

/**
 * Base of the upload handlers: the group check and the file name rule.
 */
public abstract class BaseUploadHandler implements Handler {
	protected abstract boolean isGroupValid(HttpRequest request);

	/**
	 * A valid name is non-empty, has no path separator and does not start with a dot.
	 */
	protected boolean isValidFileName(String name) {
		return name != null && name.length() > 0 && name.indexOf('/') == -1 && name.indexOf('\\') == -1 && !name.startsWith(".");
	}
}
