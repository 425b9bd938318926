package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

public final class InitMessageFilter extends AbstractMessageAuthenticator {

	/**
	 * Messages other than Init go through the inherited validation. An Init message is accepted
	 * only when its "mcsid" names an active registered session from the same IP; otherwise the
	 * connection is closed.
	 */
	private PairedConnection validateInit(final PairedConnection channel, final MessageParams message, final Connection conn) {
		
		PairedConnection result = channel;
		if (!message.getName().equals("Init")) {
			
			result = (PairedConnection)super.validateMessage(channel, message, conn);
		} else {
		
			// For Init, a null channel is returned as null without closing the connection.
			if (result != null) {
				
				final Recipient mainSession;
				String pairId = "";
				if (message.get("mcsid") != null) {
					
					pairId = message.get("mcsid").getValue();
				}
				
				// The session must exist, be active and share the channel's IP. Only then is it
				// linked to the channel.
				if ( (mainSession = SessionRegistry.find(pairId)) != null && mainSession.isLoggedIn() && mainSession.getIp().equals(result.getIp()) ) {
					
					result.setChannel(mainSession);
				} else {
					
					result = null;
					LogHub.getInstance().log(new LogEvent(new LogSource(LOG), 
					"error message, not from the same ip, connection closed: "+conn.getIoSession(), 2));
					// On any failed check the connection is closed with code 1, and null is
					// returned.
					conn.close(1);
				}
			}
		}
		
		return result;
	}

	/**
	 * Looks up the paired connection for the message's session id and validates the message against it.
	 */
	@Override
	public final ClientSession authenticate(final Connection channel, final MessageParams message) {
		
		final String pairingId = getSessionId(channel, message);
		return this.validateInit(ConnectionRegistry.lookup(pairingId), message, channel);
	}

	@Override
	protected final ClientSession validateMessage(final ClientSession channel, final MessageParams message, final Connection conn) {
		
		return this.validateInit((PairedConnection)channel, message, conn);
	}
}
