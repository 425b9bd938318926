package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One data-API access rule: an on/off flag, a password and the hosts allowed to call.
 */
public final class ApiAccess {
	private boolean enabled;
	private String password = "";
	private final List<String> allowedHosts = new CopyOnWriteArrayList<String>();

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final void setPassword(final String password) {
		this.password = password;
	}

	public final String getApiPassword() {
		return this.password;
	}

	public final List<String> getAllowedHosts() {
		return this.allowedHosts;
	}

	/**
	 * An empty password accepts anything; otherwise the trimmed value (null as "") must equal it.
	 */
	public final boolean isPasswordValid(final String apipwd) {
		if (this.password.length() == 0) {
			return true;
		}
		return (apipwd == null ? "" : apipwd.trim()).equals(this.password);
	}

	/**
	 * True when the connection's address is an allowed entry or one of its resolved addresses.
	 */
	public final boolean isAllowed(final Connection c) {
		final String address = c.getAddress();
		for (String host : this.allowedHosts) {
			if (host.equals(address)) {
				return true;
			}
			try {
				for (InetAddress a : InetAddress.getAllByName(host)) {
					if (a.getHostAddress().equals(address)) {
						return true;
					}
				}
			} catch (UnknownHostException e) {
				// unknown names are skipped
			}
		}
		return false;
	}
}
