/*
 * Singleton TimeOffsetHandler created once at class load with a DefaultAuthenticator; the private
 * constructor leaves getInstance as the only access.
 */
package unnamed;

public final class DefaultCodecFactory extends TimeOffsetHandler {

	private final static DefaultCodecFactory INSTANCE;
	
	static {
		
		INSTANCE = new DefaultCodecFactory(new DefaultAuthenticator());
	}
	
	public static DefaultCodecFactory getInstance() {
		
		return INSTANCE;
	}
	
	private DefaultCodecFactory(final AbstractMessageAuthenticator auth) {
		
		super(auth);
	}
}
