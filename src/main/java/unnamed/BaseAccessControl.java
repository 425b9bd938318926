/*
 * Provides a base AccessPolicy whose policy methods all return false or null. It also has a login
 * check that reads the user-name pattern, authorization and user list from the Group held in
 * session. Subclasses reach that Group through the final accessor pair, and it must be set before
 * checkAccess runs, since checkAccess dereferences it.
 */
package unnamed;

import org.apache.log4j.Logger;

public class BaseAccessControl implements AccessPolicy {
	protected static final Logger logger = Logger.getLogger(BaseAccessControl.class);
	private Group session;
	
	public final Group getSession() {
		return this.session;
	}

	public final void setSession(Group session) {
		this.session = session;
	}

	/**
	 * Every return path overwrites the starting code 3. The result carries 8 for a name that fails
	 * the pattern, 2 when authorization fails or the name already exists, and 15 otherwise; a null
	 * password throws before any check.
	 */
	protected ServiceResult checkAccess(String name, String password, ClientSession sessionB) {
		ServiceResult sb;
		(sb = new ServiceResult()).setCode(3);
		sb.setFlag(password.length() == 0);

		if (!Group.validate(name, this.session.getUserNamePattern())) {
			sb.setCode(8);
			return sb;
		}

		// Only on this branch is the session asked to authorize the name against the client
		// session; both branches then reject a name the session already holds.
		if (sb.needsCheck()) {
			if (!this.session.authorize(name, sessionB))
				sb.setCode(2);
			else if (this.session.hasUser(name))
				sb.setCode(2);
			else {
				sb.setCode(15);
			}

			return sb;
		}
		if (this.session.hasUser(name))
			sb.setCode(2);
		else
			sb.setCode(15);
		return sb;
	}
	
	public MessageParams getRoot() {
		return null;
	}

	public MessageParams getParent() {
		return null;
	}

	public MessageParams getOwner() {
		return null;
	}

	public MessageParams getFriend() {
		return null;
	}

	public MessageParams getGroup() {
		return null;
	}

	public MessageParams getMember() {
		return null;
	}

	public boolean isVisible(MessageParams node) {
		return false;
	}

	public boolean canRead(MessageParams node) {
		return false;
	}

	public boolean canWrite(MessageParams node) {
		return false;
	}

	public boolean canDelete(MessageParams node) {
		return false;
	}

	public boolean canCreate(MessageParams node) {
		return false;
	}

	public boolean canModify(MessageParams node) {
		return false;
	}

	public boolean isValid(MessageParams node) {
		return false;
	}

	public MessageParams getTarget() {
		return null;
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean isAdmin() {
		return false;
	}

	public boolean canJoin(MessageParams node) {
		return false;
	}

	public boolean hasNode(String rootName, MessageParams node) {
		return false;
	}

	public boolean canAccess(String rootName, MessageParams node) {
		return false;
	}

	public MessageParams getDefault() {
		return null;
	}

	public MessageParams find(String rootName) {
		return null;
	}

	public MessageParams lookup(String rootName) {
		return null;
	}

	public boolean canInvite(MessageParams node) {
		return false;
	}

	public boolean isAllowed(String name, MessageParams node) {
		return false;
	}

	public boolean isMember(String name, MessageParams node) {
		return false;
	}

	public boolean canLeave(MessageParams node) {
		return false;
	}

}
