/*
 * Single-method test applied to an Outcome, answered with a boolean.
 */
package unnamed;

public interface ResultFilter {
	
	boolean accept(Outcome nameError);
}
