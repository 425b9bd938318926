package unnamed;

public final class SharedCodec extends PingHandler {
    // Singleton instance
    private static final SharedCodec INSTANCE = new SharedCodec(new InitMessageFilter());

    // Public accessor for singleton
    public static SharedCodec getInstance() {
        return INSTANCE;
    }

    // Private constructor
    private SharedCodec(AbstractMessageAuthenticator authenticator) {
        super(authenticator);
    }
}
