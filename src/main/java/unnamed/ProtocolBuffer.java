/*
 * Pairs an auto-expanding IoBuffer, first sized 80 bytes, with a position that callers track
 * themselves; the constructor ignores its argument.
 */
package unnamed;

import org.apache.mina.common.IoBuffer;

final class ProtocolBuffer {
	private final IoBuffer buffer;
	private int bufPtr;

	ProtocolBuffer(MessageCodecFactory config) {
		this.buffer = IoBuffer.allocate(80).setAutoExpand(true);
		this.bufPtr = 0;
	}

	public final IoBuffer getBuffer() {
		return this.buffer;
	}

	public final int getPosition() {
		return this.bufPtr;
	}

	public final void setPosition(int bufPtr) {
		this.bufPtr = bufPtr;
	}

	public final void append(IoBuffer buffer) {
		this.buffer.put(buffer);
	}
}
