package unnamed;

/**
 * A group's colour schemes: conf/color/<scheme>.xml, with a cache of sections per scheme.
 */
public final class ColorConfiguration extends AccessControlledTranslator {
	private final EncodedResources store = new EncodedResources("color");
	private final KeyedRegistry cache = new KeyedRegistry();

	public ColorConfiguration(final BaseAccessControl context) {
		super(context);
	}

	@Override
	protected final void initMappings() {
		this.getPassthroughKeys().add("COLOR");
	}

	/**
	 * The stored scheme, or an empty COLOR element.
	 */
	public final MessageParams getColorConfig(final String scheme) {
		final MessageParams p = this.store.get(scheme);
		return p != null ? p : new MessageParams("COLOR");
	}

	public final boolean storeColor(final String scheme, final MessageParams p) {
		final MessageParams copy = p.clone();
		return this.store.putLocal(scheme, copy) || this.store.putShared(scheme, copy);
	}

	/**
	 * One section of a scheme: from the cache when allowed, else a clone of the stored section,
	 * which is then cached. Null when the scheme has no such section.
	 */
	public final MessageParams getColor(final String section, final String scheme, final boolean useCache) {
		CaseInsensitiveCache c;
		if (useCache && (c = this.cache.get(section)) != null) {
			final MessageParams cached = c.getValue(scheme);
			if (cached != null) {
				return cached;
			}
		}
		final MessageParams child = getColorConfig(scheme).getChild(section);
		if (child == null) {
			return null;
		}
		final MessageParams copy = child.clone();
		this.cache.put(section, scheme, copy);
		return copy;
	}
}
