/*
 * Holds a URL pattern, "**" unless set, together with include and exclude lists that callers read
 * through iterators.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class UrlRule {
	private String pattern;
	private ArrayList includes;
	private ArrayList excludes;

	public UrlRule() {
		this.pattern = "**";
		this.includes = new ArrayList();
		this.excludes = new ArrayList();
	}

	public final void setPattern(final String p) {
		this.pattern = p;
	}

	public final String getPattern() {
		return this.pattern;
	}

	/**
	 * The list passed in is stored itself, not copied, so clearIncludes and clearExcludes also
	 * empty the caller's list.
	 */
	public final void setIncludes(final ArrayList incl) {
		this.includes = incl;
	}

	public final Iterator iterateIncludes() {
		return this.includes.iterator();
	}

	public final void clearIncludes() {
		this.includes.clear();
	}

	public final void setExcludes(final ArrayList excl) {
		this.excludes = excl;
	}

	public final Iterator iterateExcludes() {
		return this.excludes.iterator();
	}

	public final void clearExcludes() {
		this.excludes.clear();
	}
}
