/*
 * Handles an administrator's request to change the file-transfer module settings. After the
 * authentication, login and site-verification checks, it reads the new settings from the message.
 * Under the server lock it then replaces the file-transfer child of the stored Modules
 * configuration, saves, and on success installs the settings on the server. The reply is a clone
 * of the request with a result code in r. Successes go to the server outbox, other results only to
 * the requesting session, and each such outcome is logged by its name from RESULT_NAMES.
 */
package unnamed;

public final class EditFileTransferHandler extends BaseService {
	private static final EditFileTransferHandler INSTANCE = new EditFileTransferHandler(
			new DefaultAuthenticator());
	/**
	 * Result codes index into RESULT_NAMES, so the codes and the name array must stay in the same
	 * order.
	 */
	private static int RESULT_SUCCESS;
	private static int RESULT_ERROR;
	private static int RESULT_NOT_ACTIVE;
	private static String[] RESULT_NAMES;

	static {
		EditFileTransferHandler.RESULT_SUCCESS = 0;
		EditFileTransferHandler.RESULT_ERROR = 1;
		EditFileTransferHandler.RESULT_NOT_ACTIVE = 2;
		EditFileTransferHandler.RESULT_NAMES = new String[] {
				"EDIT_FILE_TRANSFER_SUCCESS", "EDIT_FILE_TRANSFER_ERROR",
				"EDIT_FILE_TRANSFER_NOT_ACTIVE_MODULE" };
	}

	public static EditFileTransferHandler getInstance() {
		return EditFileTransferHandler.INSTANCE;
	}

	private EditFileTransferHandler(final AbstractMessageAuthenticator context) {
		super(context);
	}

	@Override
	public final void handle(final Connection connection, final Object message) {
		final MessageParams messageParams = (MessageParams) message;
		final ClientSession administrator;
		// A null from the authenticator ends handling with no reply and no log entry.
		if ((administrator = this.context.authenticate(
				connection, messageParams)) == null) {
			return;
		}
		// A session that is not logged in gets an error response; an unverified site is ignored
		// silently.
		if (!administrator.isLoggedIn()) {
			ErrorResponder.respond(connection);
			return;
		}
		if (!administrator.getSite().isVerified()) {
			return;
		}
		// Starts at 0, the success code, and every path below overwrites it.
		int result = 0;
		try {
			// A non-numeric mfs, or any other exception while reading or saving, ends up as
			// RESULT_ERROR.
			if (administrator.getServer().getLicenseManager().getLicense().hasFileTransfer()) {
				final boolean enabled = messageParams.get("eab").getValue()
						.equals("1");
				final String uploadServer = messageParams.get("uu")
						.getValue().trim();
				final String downloadServer = messageParams.get("du")
						.getValue().trim();
				final int limit = Integer.parseInt(messageParams.get("mfs")
						.getValue());
				final String permission = messageParams.get("p").getValue();
				final String acceptedExtensions = messageParams.get("ae")
						.getValue().trim();
				// The load, edit and save run under the server lock, so two handlers holding this
				// lock cannot interleave their edits.
				synchronized (administrator.getServer().getLock()) {
					final MessageParams group = administrator.getServer()
							.getConfigStore().load(true).getChild("Modules");
					final FileTransferSettings ft = new FileTransferSettings(
							enabled, uploadServer, downloadServer, limit, permission,
							acceptedExtensions);
					group.removeChild("file-transfer");
					group.addChild(ft.toParams());
					// Only when save returns true is the new setting installed on the server;
					// otherwise the server keeps its old settings.
					if (administrator.getServer().getConfigStore()
							.save(administrator.getServer().getConfigStore().load(true))) {
						administrator.getServer().setFileTransfer(ft);
						result = EditFileTransferHandler.RESULT_SUCCESS;
					} else {
						// saving failed: put the previous module settings back
						group.removeChild("file-transfer");
						group.addChild(administrator.getServer()
								.getFileTransfer().toParams());
						result = EditFileTransferHandler.RESULT_ERROR;
					}
				}
			} else {
				result = EditFileTransferHandler.RESULT_NOT_ACTIVE;
			}
		} catch (Exception ex) {
			result = EditFileTransferHandler.RESULT_ERROR;
		}
		final MessageParams resp;
		(resp = messageParams.clone()).put("r", String.valueOf(result));
		// Success is broadcast through the server's outbox; failures go back only to the
		// requester.
		if (result != EditFileTransferHandler.RESULT_SUCCESS) {
			administrator.sendIfConnected(resp);
		} else {
			administrator.getServer().getOutbox().dispatch(resp);
		}
		administrator.getServer().log(
				String.valueOf(administrator.getSite().getName())
						+ "[ip: " + administrator.getIp()
						+ "] edit file transfer module -- "
						+ EditFileTransferHandler.RESULT_NAMES[result]);
	}
}
