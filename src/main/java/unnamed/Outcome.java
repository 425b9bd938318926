/*
 * Holds a key, a value and an exception, all set at construction; ResultFilter.accept takes one of
 * these to decide on.
 */
package unnamed;

public final class Outcome {

	private final String key;
	
	private final Object value;
	
	private final Exception error;
	
	public Outcome(String k, Object o, Exception e) {
		
		super();
		key = k;
		value = o;
		error = e;
	}
	
	public final String getKey() {
		
		return key;
	}
	
	public final Object getValue() {
		
		return value;
	}
	
	public final Exception getError() {
		
		return error;
	}
}
