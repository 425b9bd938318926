/*
 * Handles a block-or-unblock request from a logged-in client. It authenticates the connection,
 * reads the target name, level and action from the message, and applies the action through the
 * access filter. It then echoes the request back with a result code, and on success queues an
 * offline record and updates the mute flag on the matching chat pair.
 */
package unnamed;

import com.topcmm.jchat.ChatApp;

public abstract class AbstractCommandHandler extends BaseService {

	// #region Constructors

	protected AbstractCommandHandler(final AbstractMessageAuthenticator authenticator) {
		super(authenticator);
	}

	// #endregion

	// #region Methods

	public final void handle(final Connection connection, final Object message) {

		final MessageParams requestParams = (MessageParams)message;

		ClientSession session = null;

		// A null session ends handling with no reply; a session that authenticates but is not
		// logged in gets an error response instead.
		if((session = context.authenticate(connection, requestParams)) == null) {
			return;
		}

		if(!session.isLoggedIn()) {
			ErrorResponder.respond(connection);
			return;
		}

		final Group group;

		if((group = session.getSite().getServer()) == null) {
			return;
		}

		if(session.getSite().isGroupKeyEmpty()) {
			return;
		}

		final String targetSiteName = requestParams.get("fn").getValue();

		int targetUserLevel = ChatApp.getGroupManager().getDefaultLevel();

		// A missing or non-numeric toulv falls back to the group manager's default level, so "abc"
		// gives the default.
		if(requestParams.get("toulv") != null) {
			try {
				targetUserLevel = Integer.parseInt(requestParams.get("toulv").getValue());
			}
			catch(final Exception in) {
				targetUserLevel = ChatApp.getGroupManager().getDefaultLevel();
			}
		}

		int action = 0;

		// With no act parameter the action stays 0, which blocks.
		if(requestParams.get("act") != null) {
			action = Integer.parseInt(requestParams.get("act").getValue());
		}

		ChannelMember member = null;

		// Action 0 blocks; every other value unblocks.
		if(action == 0) {
			member = ChatApp.getAccessFilter().block(session.getSite().getDefaultStore(), targetSiteName);
		}
		else {
			member = ChatApp.getAccessFilter().findMember(session.getSite().getDefaultStore(), targetSiteName, false);
		}

		// r is 0 when the filter returned a member and 1 otherwise; only 0 goes on to
		// deliverMessage.
		final int result = member != null? 0: 1;

		// The reply is a clone of the request, so the client gets back its own parameters plus r.
		final MessageParams responseParams = requestParams.clone();

		responseParams.put("r", String.valueOf(result));

		session.getSite().notifyClientsFirst(responseParams);

		if(result == 0) {
			deliverMessage(action, group, session.getSite(), targetSiteName, targetUserLevel);
		}
	}

	public static void deliverMessage(final int command, final Group group, final Site site, final String targetSiteName, final int targetUserLevel) {

		// Block (0) records offline cell type 1; any other command records the site's current
		// state.
		int offlineCellType = command == 0? 1: site.getState();

		OfflineQueue.getInstance().enqueue(group, site, offlineCellType, targetSiteName, false);

		ChatPair pair = null;

		// The target endpoint uses its name as its nickname too; when no pair exists for the two
		// endpoints, only the offline queue entry is made.
		if((pair = group.getPair(ChatPair.buildKey(new Endpoint(site.getName(), site.getSessionFlow().getNickname(), site.getUserLevel()), new Endpoint(targetSiteName, targetSiteName, targetUserLevel)))) != null) {

			if(command == 0) {
				// The mute flag on the pair is keyed by the acting site's name.
				pair.setMuted(site.getName(), true);
			}
			else {
				pair.clearMuted(site.getName());
			}
		}
	}

	// #endregion

}
