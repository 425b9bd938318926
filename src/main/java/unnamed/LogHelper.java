/*
 * Keeps a group's two log outputs, each opened on first use: group lines go through a log4j logger
 * that is stored back on the Group, and message lines go through a UTF-8 writer held here. All
 * three public methods synchronize on the helper, so lines do not interleave and each output is
 * opened once.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

/**
 * A group's log files: logs/&lt;group&gt;/group.log and the message log (message.log in the
 * export path, or in logs/&lt;group&gt;).
 */
public final class LogHelper {

	private static final Logger logger = Logger.getLogger(LogHelper.class);

	private final Group group;
	/*--- message log, opened on first use */
	private Writer messageLog;

	public LogHelper(final Group g) {
		this.group = g;
	}

	/**
	 * Writes "&lt;dateTime&gt; &lt;message&gt;" to the group's logger, made on first use.
	 */
	public final synchronized void log(final GroupLogEntry e) {
		Logger groupLogger = group.getLogger();
		// A group whose logger is not yet set gets one built here; setLogger stores it, so later
		// calls skip this block.
		if (groupLogger == null) {
			groupLogger = Logger.getLogger("group." + group.getName());
			// Additivity off keeps group lines out of parent appenders, and removeAllAppenders
			// clears any appender on the logger of that name, since log4j returns the same logger
			// for a name.
			groupLogger.setAdditivity(false);
			groupLogger.setLevel(Level.INFO);
			groupLogger.removeAllAppenders();
			final String dir = "logs" + ChatApp.separator + group.getName();
			try {
				new File(dir).mkdirs();
				// The true flag opens the file for appending, so restarts keep earlier lines.
				groupLogger.addAppender(new FileAppender(new PatternLayout("%m%n"),
						dir + ChatApp.separator + "group.log", true));
			} catch (final IOException ex) {
				LogHub.getInstance().log(new LogEvent(new LogSource(logger),
						"Open group log failed: " + ex, 2));
			}
			group.setLogger(groupLogger);
		}
		groupLogger.info(format(e) + " " + e.getMessage());
	}

	/**
	 * Appends "&lt;dateTime&gt; &lt;from&gt;(&lt;fromNick&gt;,&lt;fromIp&gt;) -&gt;
	 * &lt;to&gt;(&lt;toNick&gt;): &lt;msg&gt;" to the message log.
	 */
	public final synchronized void add(final String fromKey, final String toKey,
			final MessageLogEntry e) {
		try {
			if (messageLog == null) {
				String dir = group.getMessageLogSettings().getExportPath();
				// An empty export path falls back to the group's own log directory.
				if (dir.length() == 0) {
					dir = "logs" + ChatApp.separator + group.getName();
				}
				new File(dir).mkdirs();
				// Opened for appending and written as UTF-8 whatever the platform charset.
				messageLog = new OutputStreamWriter(new FileOutputStream(dir + ChatApp.separator
						+ "message.log", true), "UTF-8");
			}
			messageLog.write(format(e) + " " + e.getFromUserName() + "(" + e.getFromUserNickName()
					+ "," + e.getFromUserIp() + ") -> " + e.getToUserName() + "("
					+ e.getToUserNickName() + "): "
					+ e.getMessage() + System.getProperty("line.separator"));
			// Flushes after each entry so lines reach the file without waiting for close.
			messageLog.flush();
		} catch (final IOException ex) {
			// Write failures are logged, not thrown, so a failing message log does not stop the
			// caller.
			LogHub.getInstance().log(new LogEvent(new LogSource(logger),
					"Write message log failed: " + ex, 2));
		}
	}

	/**
	 * Closes the message log; the next entry opens it again.
	 */
	public final synchronized void close() {
		if (messageLog != null) {
			try {
				messageLog.close();
			} catch (final IOException ex) {
				LogHub.getInstance().log(new LogEvent(new LogSource(logger),
						"Close message log failed: " + ex, 2));
			}
			// Cleared even when close failed, so the next add opens a new writer.
			messageLog = null;
		}
	}

	private static String format(final GroupLogEntry e) {
		// Formats the entry's own timestamp with the formatter the entry carries.
		return e.getGroupDateTime().formatDateTime(new Date(e.getDateTime()));
	}
}
