/*
 * Contract for a source whose count can be read and reset.
 */
package unnamed;

public interface ProgressSource {
	void reset();

	int count();
}
