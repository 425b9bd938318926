package unnamed;

/**
 * This class is a container for holding one value. It allows the value to be
 * set through a method. The name passed to the constructor is not kept.
 */
public final class ValueHolder {
	
	/**
	 * The constructor always replaces this initializer, even with null.
	 */
	private String value = "";
	
	public ValueHolder(final String name, final String value) {
		
		this.value = value;
	}
	
	public final String getValue() {
		
		return value;
	}
	
	public final void setValue(final String value) {
		
		this.value = value;
	}
}
