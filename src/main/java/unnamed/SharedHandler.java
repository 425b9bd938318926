package unnamed;

public final class SharedHandler extends HandlerBase {
    // Singleton instance
    private static final SharedHandler INSTANCE = new SharedHandler(new InitMessageFilter());

    // Public accessor for singleton
    public static SharedHandler getInstance() {
        return INSTANCE;
    }

    // Private constructor
    private SharedHandler(AbstractMessageAuthenticator authenticator) {
        super( authenticator);
    }
}
