/*
 * CacheHolder subclass that adds no state or behaviour of its own.
 */
package unnamed;

public class EmptyRequest extends CacheHolder {
	
	public EmptyRequest() {
		
		super();
	}

}
