package unnamed;

import java.util.ArrayList;

/**
 * Upload filter: content up to a size in KB and, when a list is given, one of its extensions.
 */
public final class RateLimit extends FilterBase {

	public RateLimit(final int maxKb, final ArrayList extensions) {
		super(maxKb, extensions);
	}

	public final boolean accept(final Outcome o) {
		if (String.valueOf(o.getValue()).length() > this.type * 1024) {
			return false;
		}
		if (this.items == null) {
			return true;
		}
		final String name = o.getKey();
		final int dot = name.lastIndexOf('.');
		return this.items.contains(dot < 0 ? "" : name.substring(dot + 1));
	}
}
