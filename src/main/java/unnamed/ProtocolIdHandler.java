/*
 * Singleton notice handler created at class load with a DefaultAuthenticator; its only
 * customisation is supplying DF as the notice type to AbstractNoticeHandler.
 */
package unnamed;

public final class ProtocolIdHandler extends AbstractNoticeHandler {

	private final static ProtocolIdHandler INSTANCE;
	
	static {
		
		INSTANCE = new ProtocolIdHandler(new DefaultAuthenticator());
	}
	
	public static ProtocolIdHandler getInstance() {
		
		return INSTANCE;
	}
	
	private ProtocolIdHandler(final AbstractMessageAuthenticator auth) {
		
		super(auth);
	}
	
	@Override
	protected final String getNoticeType() {
		
		return "DF";
	}
}
