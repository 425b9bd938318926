/*
 * Lets an authenticated, logged-in client change the runtime state while it is running, chosen by
 * parameter "r": 0 stops running, 1 resets and sets mode -1, 2 sets mode -4, and -1 shifts the
 * time offset.
 */
package unnamed;

import com.topcmm.jchat.ChatApp;

public abstract class TimeOffsetHandler extends BaseService {
	
	protected TimeOffsetHandler( AbstractMessageAuthenticator authenticator) {
		super( authenticator );
	}
	
	public final void handle(Connection c, Object msg) {
		if (ChatApp.getRuntime().getState().isRunning()) {
			MessageParams req = (MessageParams)msg;
			ClientSession channel = null;
			
			if ((channel = context.authenticate(c, req)) == null)
				return;

			if (!channel.isLoggedIn()) {
				ErrorResponder.respond(c);
				return;
			}

			int o = 0;

			try {
				o = Integer.parseInt(req.get("r").getValue());

				if (o < -1 || o > 2)
					throw new Exception();
			}
			catch (Exception ex) {
				// A missing, non-numeric or out-of-range "r", such as "7", falls back to 1, the
				// reset.
				o = 1;
			}

			if (o == 0)
				ChatApp.getRuntime().getState().setRunning( false );
			else if (o == 2) {
                ChatApp.getRuntime().getState().setMode( -4 );
			}
			else if (o == 1) {
				ChatApp.getRuntime().reset();
                ChatApp.getRuntime().getState().setMode( -1 );
			}
			else if (o == -1) {
				// shifts the time offset one day ahead
				ChatApp.timeOffset += 86400000;
			}
		}
	}
}
