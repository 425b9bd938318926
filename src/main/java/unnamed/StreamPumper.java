package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * Daemon thread logging each line of a sub-process stream at level 3 until the stream ends.
 */
public final class StreamPumper extends Thread {

	private static final Logger logger = Logger.getLogger(StreamPumper.class);

	private final InputStream in;
	private final String prefix;

	public StreamPumper(final InputStream in, final String name) {
		this.in = in;
		this.prefix = name;
		setDaemon(true);
	}

	@Override
	public final void run() {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(this.in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				LogHub.getInstance().log(new LogEvent(new LogSource(logger), this.prefix + ": " + line, 3));
			}
		} catch (IOException e) {
			// the stream was closed with its process
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// nothing left to read
			}
		}
	}
}
