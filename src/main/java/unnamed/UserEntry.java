package unnamed;

/**
 * An administrator account: name, password and whether the password is an MD5 hash.
 */
public final class UserEntry {
	private final String name;
	private final String password;
	private final boolean md5;

	public UserEntry(final String name, final String password, final boolean md5) {
		this.name = name;
		this.password = password;
		this.md5 = md5;
	}

	public final String getName() {
		return this.name;
	}

	public final String getPassword() {
		return this.password;
	}

	public final boolean isMd5() {
		return this.md5;
	}
}
