/*
 * Accepts rate-limited multipart uploads for a group named by the "g" parameter: the group must
 * exist with text permission allowed, the upload outcome must match that permission's rules, and
 * the file path is dataPath, the group name and the outcome key joined by the separator.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.jchat.ChatApp;

public final class GroupCacheHandler extends UploadHandler {

	public GroupCacheHandler(String dataPath, int rate) {
		super(new MultipartFormParser(), new RateLimit(rate, null), dataPath);
	}

	@Override
	protected final boolean isGroupValid(HttpRequest request) {
		boolean rs = false;
		// Every override reads and trims g without a null check, so the parameter is required.
		String g = request.getParameter("g").trim();

		Group group = ChatApp.getGroupManager().getGroup(g);
		rs = group != null && group.getTextPermission().isAllowed();
		return rs;
	}

	@Override
	protected final boolean isAcceptedType(HttpRequest request, Outcome out) {
		boolean rs = false;

		String g = request.getParameter("g").trim();

		Group group = ChatApp.getGroupManager().getGroup(g);

		if (group != null) {
			rs = group.getTextPermission().getRules().matches(out);
		}
		return rs;
	}

	@Override
	protected final String resolveSavePath(HttpRequest request, Outcome out) {
		String g = request.getParameter("g").trim();

		StringBuffer sb = new StringBuffer();
		sb.append(dataPath).append(ChatApp.separator).append(g);
		// ensureDataPath receives only the group directory path; the outcome key is appended
		// afterwards to form the file path.
		super.ensureDataPath(sb.toString());

		sb.append(ChatApp.separator).append(out.getKey());

		return sb.toString();
	}
}
