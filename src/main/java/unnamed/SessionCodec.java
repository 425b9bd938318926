package unnamed;

import org.apache.mina.common.IoSession;

/**
 * The XML-socket connection; encoding and decoding happen in the session's codec filter.
 */
public final class SessionCodec extends Connection {

	public SessionCodec(final IoSession session, final MessageCodecFactory codec) {
		super(session);
	}
}
