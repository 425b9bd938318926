package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-key XML files under conf/<folder>/ (language and colour settings), with an in-memory
 * fallback for when a file cannot be written.
 */
public final class EncodedResources {
	private static final ConcurrentHashMap<String, MessageParams> shared = new ConcurrentHashMap<String, MessageParams>();
	private final String dir;

	public EncodedResources() {
		this("lang");
	}

	public EncodedResources(final String folder) {
		this.dir = "conf" + File.separator + folder + File.separator;
	}

	/**
	 * A clone of the in-memory entry when there is one, else the parsed file; null when the file
	 * is absent or unreadable.
	 */
	public final MessageParams get(final String key) {
		final String file = fileOf(key);
		final MessageParams p = shared.get(file);
		if (p != null) {
			return p.clone();
		}
		try {
			return ClientConfig.load(file);
		} catch (IOException e) {
			return null;
		}
	}

	public final boolean putLocal(final String key, final MessageParams p) {
		final String file = fileOf(key);
		try {
			ClientConfig.save(p, file);
		} catch (IOException e) {
			return false;
		}
		shared.remove(file);
		return true;
	}

	public final boolean putShared(final String key, final MessageParams p) {
		shared.put(fileOf(key), p);
		return true;
	}

	private String fileOf(final String key) {
		return this.dir + key.toLowerCase() + ".xml";
	}
}
