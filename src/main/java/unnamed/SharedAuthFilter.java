/*
 * Singleton SendHandler created at class load with a DefaultAuthenticator; the private constructor
 * leaves getInstance as the only way to obtain it.
 */
package unnamed;

public final class SharedAuthFilter extends SendHandler {

	private final static SharedAuthFilter INSTANCE;
	
	static {
		
		INSTANCE = new SharedAuthFilter(new DefaultAuthenticator());
	}
	
	public static SharedAuthFilter getInstance() {
		
		return INSTANCE;
	}
	
	private SharedAuthFilter(final AbstractMessageAuthenticator auth) {
		
		super(auth);
	}
}
