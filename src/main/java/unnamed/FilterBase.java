/*
 * Keeps a filter type and an item list for ResultFilter subclasses to read.
 */
package unnamed;

import java.util.ArrayList;

public abstract class FilterBase implements ResultFilter {
	
	protected int type;
	
	protected ArrayList items; 
	
	public FilterBase(final int t, final ArrayList i) {
		
		type = t;
		items = i;
	}
}
