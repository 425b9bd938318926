package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * A test client of the XML socket: frames are UTF-8 XML ended by byte 0.
 */
final class XmlClient implements AutoCloseable {
	private final Socket socket;
	private final InputStream in;

	XmlClient() throws IOException {
		this(new Socket("127.0.0.1", TestServer.xmlPort));
	}

	/** A client connecting from the loopback address localIp, e.g. "127.0.0.8" (not 127.0.0.1 to the server). */
	XmlClient(final String localIp) throws IOException {
		this(new Socket("127.0.0.1", TestServer.xmlPort, java.net.InetAddress.getByName(localIp), 0));
	}

	private XmlClient(final Socket socket) throws IOException {
		this.socket = socket;
		this.socket.setSoTimeout(5000);
		this.in = this.socket.getInputStream();
	}

	void send(final String xml) throws IOException {
		this.socket.getOutputStream().write((xml + "\0").getBytes(StandardCharsets.UTF_8));
		this.socket.getOutputStream().flush();
	}

	/** The next frame, null when the server closed the connection. */
	String read() throws IOException {
		final ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while ((b = this.in.read()) > 0) {
			frame.write(b);
		}
		return b < 0 && frame.size() == 0 ? null : new String(frame.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The next frame whose element name is name, skipping others. */
	String read(final String name) throws IOException {
		String frame;
		while ((frame = read()) != null && !frame.startsWith("<" + name + " ") && !frame.startsWith("<" + name + ">")
				&& !frame.startsWith("<" + name + "/")) {
		}
		return frame;
	}

	/** True when nothing arrives within ms milliseconds. */
	boolean silent(final int ms) throws IOException {
		this.socket.setSoTimeout(ms);
		try {
			read();
			return false;
		} catch (SocketTimeoutException e) {
			return true;
		} finally {
			this.socket.setSoTimeout(5000);
		}
	}

	@Override
	public void close() throws IOException {
		this.socket.close();
	}
}
