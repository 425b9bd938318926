/*
 * Checked exception carrying only a message, so callers must declare or catch it.
 */
package unnamed;

public final class ConfigurationException extends Exception {
	public ConfigurationException(final String message) {
		super(message);
	}
}
