/*
 * Keeps the words and their compiled patterns in two parallel copy-on-write lists, so iterating
 * through getPatterns sees a snapshot while words are being added.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * A group's filtered words, each kept with a case-insensitive literal pattern, and the text that
 * replaces them.
 */
public final class WordFilter {
	private String replacement = "";
	private final List<String> words = new CopyOnWriteArrayList<String>();
	private final List<Pattern> patterns = new CopyOnWriteArrayList<Pattern>();

	public final void setReplacement(final String replacement) {
		this.replacement = replacement;
	}

	public final String getReplacement() {
		return this.replacement;
	}

	public final Iterator getPatterns() {
		return this.patterns.iterator();
	}

	public final void clearWords() {
		this.words.clear();
	}

	public final void clearPatterns() {
		this.patterns.clear();
	}

	public final void addWord(final String w) {
		this.words.add(w);
		// Pattern.quote makes characters such as . or * match literally. clearWords and
		// clearPatterns each empty only their own list.
		this.patterns.add(Pattern.compile(Pattern.quote(w), Pattern.CASE_INSENSITIVE));
	}
}
