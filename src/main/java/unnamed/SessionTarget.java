/*
 * CacheHolder that carries a group and a name, both set once in the constructor and read through
 * getters.
 */
package unnamed;

public final class SessionTarget extends CacheHolder {
	
	private final Group session;
	private final String name; 
	
	public SessionTarget(final Group s, final String nn) {
		
		session = s;
		name = nn;
	}
	
	public final Group getSession() {
		
		return session;
	}
	
	public final String getName() {
		
		return name;
	}
}
