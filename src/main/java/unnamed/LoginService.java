package unnamed;

import java.io.UnsupportedEncodingException;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

/**
 * LOGIN step of the service chain: checks the name and key (admin, integrated database or auth URL)
 * and hands the result to a login task, which opens the session and forwards to the next service.
 */
public final class LoginService extends BaseService {

	public LoginService(AbstractMessageAuthenticator config) {
		super(config);
	}

	/**
	 * A window (a session paired to a main session) logs in with a ChatLoginTask; its peer "i"
	 * makes the conversation pair, left on the main session for the window to take.
	 */
	public final void handle(Connection c, Object m) {
		final MessageParams params = (MessageParams) m;
		final ClientSession s;
		if ((s = getAuthenticator().authenticate(c, params)) == null) {
			return;
		}
		final String name = params.get("u").getValue().trim();
		String key = "";
		if (params.get("pwd") != null) {
			key = params.get("pwd").getValue();
		}
		final Group g = s.getServer();
		final LoginSessionTask task;
		if (s instanceof PairedConnection && ((PairedConnection) s).getChannel() != null) {
			final Recipient main = ((PairedConnection) s).getChannel();
			String peer = "";
			if (params.get("i") != null) {
				peer = params.get("i").getValue().trim();
			} else {
				// ChatLoginTask reads "i" unconditionally: a missing one counts as blank (result 9).
				params.put("i", "");
			}
			if (peer.length() > 0) {
				final Site ms = main.getSite();
				final Site ps = g.getSite(peer);
				// The peer's level is its online level, else 0.
				main.setPairing(g.addPair(new ChatPair(
						new Endpoint(ms.getName(), ms.getSessionFlow().getNickname(), ms.getUserLevel()),
						new Endpoint(peer, peer, (ps != null) ? ps.getUserLevel() : 0))));
			}
			task = new ChatLoginTask(this, g, s.getSite(), s, name, key, false, params);
		} else {
			task = new LoginSessionTask(this, g, s.getSite(), s, name, key, false, params);
		}
		start(g, s.getSite(), name, key, false, s, false, task);
	}

	/**
	 * A group admin with the right key gets code 5. Otherwise the access check runs; where it asks
	 * for the auth URL (code 15) outside URL mode, the answer comes from the integrated database
	 * ("4" without one, "13" when it fails) and is parsed like an auth URL reply. In URL mode the
	 * dispatcher asks the auth URL. site, persistent and retry are not used.
	 */
	public static void start(Group g, Site site, String name, String key, boolean persistent,
			ClientSession s, boolean retry, ResponseBuilder b) {
		final ResultDispatcher d = new ResultDispatcher();
		d.setSession(g);
		ServiceResult r = null;
		final UserEntry admin;
		if ((admin = g.findUser(name)) != null && key.length() > 0
				&& (admin.isMd5() ? ChatApp.stringCodec.encode(key, "UTF-8").equalsIgnoreCase(admin.getPassword())
						: key.equals(admin.getPassword()))) {
			(r = new ServiceResult()).setCode(5);
		} else if (g.getDbType() != 4) {
			r = d.checkAccess(name, key, s);
			if (r.getCode() == 15) {
				String text;
				if (g.getDbType() == 0) {
					text = "4";
				} else {
					try {
						text = g.getDataManager().checkPassword(name, key);
					} catch (Exception e) {
						text = "13";
						LogHub.getInstance().log(new LogEvent(new LogSource(LOG),
								"Login check password error: " + e + " -- " + name, 2));
					}
				}
				try {
					b.buildResponse(text.getBytes("UTF-8"), name, "UTF-8", r);
				} catch (UnsupportedEncodingException e) {
					r.setCode(14);
					LogHub.getInstance().log(new LogEvent(new LogSource(LOG),
							"Login build response error: " + e + " -- " + name, 2));
				}
			}
		}
		d.handleResult(r, name, key, s, b);
	}

	public final void dispatch(Connection c, MessageParams m) {
		forwardUpdate(c, m);
	}

	public final void invokeNext(Recipient[] ss, MessageParams p) {
		for (int i = 0; i < ss.length; i++) {
			dispatch(ss[i].getContext(), p);
		}
	}
}
