package unnamed;

import java.nio.charset.Charset;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Codec of the XML socket: each frame is UTF-8 XML ended by a zero byte, decoded to and encoded
 * from MessageParams.
 */
public final class MessageCodecFactory implements ProtocolCodecFactory {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final ProtocolEncoder encoder = new Encoder();

	public final ProtocolEncoder getEncoder(final IoSession session) {
		return this.encoder;
	}

	/**
	 * A new decoder for each session, since it keeps the bytes of an unfinished frame.
	 */
	public final ProtocolDecoder getDecoder(final IoSession session) {
		return new Decoder(new ProtocolBuffer(this));
	}

	/**
	 * Writes toBuffer() with its closing '\n' replaced by the zero byte; an IoBuffer passes as it is.
	 */
	private static final class Encoder implements ProtocolEncoder {

		public final void encode(final IoSession session, final Object message, final ProtocolEncoderOutput out) {
			if (message instanceof IoBuffer) {
				out.write(message);
				return;
			}
			final IoBuffer buf = ((MessageParams) message).toBuffer();
			buf.put(buf.limit() - 1, (byte) 0);
			out.write(buf);
		}

		public final void dispose(final IoSession session) {
		}
	}

	/**
	 * Appends what was read, then cuts a frame at each zero byte found from the scanned position on.
	 * Blank frames are skipped; a frame that is not well-formed XML throws ProtocolDecoderException.
	 */
	private static final class Decoder implements ProtocolDecoder {

		private final ProtocolBuffer pending;

		Decoder(final ProtocolBuffer pending) {
			this.pending = pending;
		}

		public final void decode(final IoSession session, final IoBuffer in, final ProtocolDecoderOutput out) throws Exception {
			final IoBuffer buf = this.pending.getBuffer();
			this.pending.append(in);
			final int end = buf.position();
			int start = 0;
			int scanned = this.pending.getPosition();
			try {
				while (scanned < end) {
					if (buf.get(scanned++) != 0) {
						continue;
					}
					final byte[] frame = new byte[scanned - 1 - start];
					for (int i = 0; i < frame.length; i++) {
						frame[i] = buf.get(start + i);
					}
					start = scanned;
					if (new String(frame, UTF8).trim().length() == 0) {
						continue;
					}
					final MessageParams message = ServerContext.getInstance().getDecoder().parse(frame);
					if (message == null) {
						throw new ProtocolDecoderException("Invalid XML message: " + new String(frame, UTF8));
					}
					out.write(message);
				}
			} finally {
				// keep only the unfinished frame, at the start of the buffer
				buf.flip();
				buf.position(start);
				buf.compact();
				this.pending.setPosition(scanned - start);
			}
		}

		public final void finishDecode(final IoSession session, final ProtocolDecoderOutput out) {
		}

		public final void dispose(final IoSession session) {
		}
	}
}
