package unnamed;

/**
 * One attribute of a MessageParams element: a name and its text value.
 */
public final class MessageParam {
	private String name;
	private String value;

	public MessageParam(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getValue() {
		return this.value;
	}

	public final void setValue(final String value) {
		this.value = value;
	}
}
