/*
 * Singleton UpdateHandler created at class load with a DefaultAuthenticator; the private
 * constructor leaves getInstance as the only way to obtain it.
 */
package unnamed;

public final class SharedStatusFilter extends UpdateHandler {
	
	private final static SharedStatusFilter INSTANCE;
	
	static {
		
		INSTANCE = new SharedStatusFilter(new DefaultAuthenticator());
	}
	
	public static SharedStatusFilter getInstance() {
		
		return INSTANCE;
	}
	
	private SharedStatusFilter(final AbstractMessageAuthenticator auth) {
		
		super(auth);
	}
}
