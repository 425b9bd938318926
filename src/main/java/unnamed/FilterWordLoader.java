package unnamed;

/**
 * Fills a group's word filter from its FilterWords element.
 */
public final class FilterWordLoader {

	private FilterWordLoader() {
	}

	public static void load(final Group g, final MessageParams filterWords) {
		g.getWordFilter().clearWords();
		g.getWordFilter().clearPatterns();
		for (MessageParams word : filterWords.getChildren()) {
			final String text = word.getValue();
			if (text.length() > 0) {
				g.getWordFilter().addWord(text);
			}
		}
	}
}
