package unnamed;

import java.net.InetSocketAddress;

/**
 * A server listening on host:port; host "*" means every interface.
 */
public abstract class ServerBase {

	protected InetSocketAddress address;
	private String host = "*";
	private int port;

	public final String getHost() {
		return this.host;
	}

	public final void setHost(final String host) {
		this.host = host;
	}

	public final int getPort() {
		return this.port;
	}

	public final void setPort(final int port) {
		this.port = port;
	}

	public final InetSocketAddress getSocketAddress() {
		return this.address;
	}

	/**
	 * Builds the listening address from host and port.
	 */
	protected void init() {
		if ("*".equals(this.host)) {
			this.address = new InetSocketAddress(this.port);
		} else {
			this.address = new InetSocketAddress(this.host, this.port);
		}
	}

	public abstract void start();
}
