/*
 * Template for record parsers: parse resets subclass state, splits the text at any line ending,
 * trims each line, skips blank ones and passes the rest through parseRecord and then normalize,
 * keeping the input order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of record parsers: turns each non-blank line of a text into a ChatRecord.
 */
public abstract class AbstractRecordParser {

	protected abstract String getSessionKey();

	protected abstract ChatRecord parseRecord(String line);

	protected abstract ChatRecord normalize(ChatRecord record);

	/**
	 * Called at the start of every parse, so state left from an earlier call does not carry into
	 * the next.
	 */
	protected abstract void onReset();

	public final List<ChatRecord> parse(final String data) {
		onReset();
		final List<ChatRecord> records = new ArrayList<ChatRecord>();
		// Splits at \r\n, at a lone \r and at a lone \n, so text from any platform yields one
		// entry per line.
		final String[] lines = data.split("\r\n|\r|\n");
		for (int i = 0; i < lines.length; i++) {
			final String line = lines[i].trim();
			if (line.length() > 0) {
				records.add(normalize(parseRecord(line)));
			}
		}
		return records;
	}

	public final String getKey() {
		return getSessionKey();
	}
}
