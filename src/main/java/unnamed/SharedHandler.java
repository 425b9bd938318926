/*
 * Holds one eagerly built ListHandler whose authenticator is a new InitMessageFilter, shared by
 * all callers.
 */
package unnamed;

public final class SharedHandler extends ListHandler {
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
