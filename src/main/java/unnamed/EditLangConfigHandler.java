/*
 * A singleton handler that lets a logged-in, verified site edit a language configuration. The
 * request's other parameters are renamed to the section's alias and converted by the translator.
 * They are then merged with the stored config for that language under the group lock, written
 * back, and the section is reloaded. The reply echoes the request with "r" set to 0 on success or
 * 1 otherwise.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

public class EditLangConfigHandler extends BaseService {

	private static final Logger LOG = Logger.getLogger(EditLangConfigHandler.class);
    private static String[] MESSAGES = {
        "EDIT_LANG_CONFIGURATION_SUCCESS",
        "EDIT_LANG_CONFIGURATION_ERROR"
    };	
	private static final EditLangConfigHandler INSTANCE = new EditLangConfigHandler(
		new DefaultAuthenticator());

	public static EditLangConfigHandler getInstance() {
		return INSTANCE;
	}

	private EditLangConfigHandler(AbstractMessageAuthenticator context) {
		super(context);
	}

	public final void handle(Connection conn, Object obj) {

		MessageParams params = (MessageParams) obj;
		ClientSession session;
		if ((session = this.context.authenticate(conn, params)) == null)
			return;

		// Starts at 1, so an exception or a failed store leaves the failure code; the value also
		// indexes MESSAGES.
		int result = 1;
		if (!session.isLoggedIn()) {
			// Sessions that are not logged in get the error response, while unverified sites below
			// are only logged and get no reply.
			ErrorResponder.respond(conn);
			return;
		}

		Group server = session.getServer();
		String section, language;
		String acctName = session.getSite().getName();

		if (!session.getSite().isVerified()) {
			LogHub.getInstance().log(
					new LogEvent(new LogSource(LOG),
							"edit lang configuration, no permission - "
									+ acctName, 0));
			return;
		}

		try {
			section = params.get("ndn").getValue(); // 指定区段 (section)
			language = params.get("n").getValue();

			MessageParams result1 = params.clone();
			result1.setName(server.getTranslator().resolveAlias(section));
			result1.remove("ndn");
			result1.remove("n");

			MessageParams tParam = server.getTranslator().toRemote(result1);

			MessageParams newParam = new MessageParams("LANG");
			newParam.putAll(tParam);

			// 合并旧设定并写回
			synchronized (server.getLock()) {
				MessageParams oldVal = server.getTranslator()
						.loadConfig(language);
				newParam = server.getTranslator().mergeInto(newParam, oldVal,
						true);

				if (server.getTranslator().storeConfig(language, newParam)) {

					server.getTranslator().loadLanguage(section, language, false);

					result = 0;
				}
			}

		} catch (Exception err) {
			result = 1;
		}

		MessageParams reply = params.clone();
		reply.put("r", String.valueOf(result));
		session.sendIfConnected(reply);
		server.log(session.getSite().getName() + "[ip: "
				+ session.getIp() + "] edit lang configuration "
				+ " -- " + MESSAGES[result]);

	}
}
