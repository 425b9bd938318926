/*
 * Builds a new CodecConnectionHandler for each MINA IoSession. The session is wrapped in a
 * SessionCodec with this factory's codec, and the factory's handler set is passed along.
 */
package unnamed;

import org.apache.mina.common.IoSession;
import org.apache.mina.handler.multiton.SingleSessionIoHandler;

/**
 * 为每个连线建立 CodecConnectionHandler。
 */
final class SessionHandlerFactory extends DispatcherFactory {

    private CodecConnectionHandler createHandler(IoSession session) {

        CodecConnectionHandler result = new CodecConnectionHandler(new SessionCodec(
            session, this.getCodec()), this.getHandlers(), null, null);
        return result;
    }

    /**
     * Each call builds a fresh handler, so calling both entry points for one session yields two
     * separate handlers.
     */
    @Override
    public final SingleSessionIoHandler getHandler(IoSession session) {

        return this.createHandler(session);
    }

    @Override
    public final BaseConnectionHandler createSessionHandler(IoSession session) {

        return this.createHandler(session);
    }
}
