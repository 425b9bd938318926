package unnamed;

import java.io.IOException;

/**
 * One XML settings file, read into a held tree and written back whole.
 */
public class ConfigFile {
	private final String path;
	private MessageParams tree;

	public ConfigFile(final String path) {
		this.path = path;
	}

	/**
	 * cached true returns the held tree (read first when none is held); false reads the file
	 * again and holds the result.
	 */
	public final synchronized MessageParams load(final boolean cached) throws IOException {
		if (!cached || this.tree == null) {
			this.tree = ClientConfig.load(this.path);
		}
		return this.tree;
	}

	/**
	 * Holds p and writes it to the file; false when writing failed.
	 */
	public final synchronized boolean save(final MessageParams p) {
		this.tree = p;
		try {
			ClientConfig.save(p, this.path);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
