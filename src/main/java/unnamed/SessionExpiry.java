package unnamed;

/**
 * Expiry period in milliseconds (14 days by default) and a version number.
 */
public class SessionExpiry {

	/**
	 * Computed in int: 1,209,600,000 ms fits, but a period over about 24.8 days written this way
	 * would overflow.
	 */
	private long expiryMillis = 14 * 24 * 60 * 60 * 1000;
	
	private int version = 1;
	
	public final long getExpiryMillis() {
		
		return expiryMillis;
	}

	public final void setExpiryMillis(final long exm) {
		
		expiryMillis = exm;
	}
	
	public final int getVersion() {

		return version;
	}

	public final void setVersion(final int vsn) {
		
		version = vsn;
	}	
}
