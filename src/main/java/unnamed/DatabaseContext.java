package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * The server database: creates its tables and runs the queued writes in order on one agent thread.
 */
public final class DatabaseContext {

	private static final Logger logger = Logger.getLogger(DatabaseContext.class);

	private static final String[] TABLES = { "wm_profile", "wm_record", "wm_filter", "wm_friend" };

	private final DatabasePool pool;

	private final LinkedBlockingQueue jobs = new LinkedBlockingQueue();

	private Thread agent;

	public DatabaseContext(DatabasePool pool) {
		this.pool = pool;
	}

	/**
	 * Runs each statement of /db/server-schema.sql; a failing one (table exists) is skipped.
	 */
	public final void open() {
		String schema;
		try {
			InputStream in = DatabaseContext.class.getResourceAsStream("/db/server-schema.sql");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			schema = out.toString("UTF-8");
		} catch (Exception e) {
			LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Read server database schema error: " + e, 2));
			return;
		}
		String[] statements = schema.split(";");
		DataProvider dp = new DataProvider(pool);
		try {
			for (int i = 0; i < statements.length; i++) {
				String sql = statements[i].trim();
				if (sql.length() == 0)
					continue;
				try {
					dp.prepare(sql);
					dp.executeUpdate();
				} catch (Exception e) {
					LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Skip schema statement: " + e, 3));
				}
			}
		} finally {
			dp.close();
		}
	}

	/**
	 * Copies every row of the server tables from the old database into this one, at once.
	 */
	public final void attach(DatabasePool old) {
		for (int t = 0; t < TABLES.length; t++) {
			DataProvider from = new DataProvider(old);
			DataProvider to = new DataProvider(pool);
			try {
				from.prepare("select * from " + TABLES[t]);
				ResultSet rs = from.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				int count = md.getColumnCount();
				StringBuffer sql = new StringBuffer("insert into ").append(TABLES[t]).append(" (");
				StringBuffer values = new StringBuffer();
				for (int i = 1; i <= count; i++) {
					sql.append(i > 1 ? "," : "").append(md.getColumnName(i));
					values.append(i > 1 ? ",?" : "?");
				}
				sql.append(") values (").append(values).append(")");
				to.prepare(sql.toString());
				while (rs.next()) {
					for (int i = 1; i <= count; i++)
						to.setObject(i, rs.getObject(i));
					to.executeUpdate();
				}
			} catch (Exception e) {
				LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Copy table " + TABLES[t] + " error: " + e, 2));
			} finally {
				from.close();
				to.close();
			}
		}
	}

	/** Queues a job; jobs run in the order they were queued. */
	public final void enqueue(Runnable job) {
		jobs.add(job);
	}

	/**
	 * Starts the daemon thread "DatabaseAgent" once; a failing job is logged and the next one runs.
	 */
	public final synchronized void start() {
		if (agent != null)
			return;
		agent = new Thread(new Runnable() {
			public void run() {
				while (true) {
					Runnable job;
					try {
						job = (Runnable) jobs.take();
					} catch (InterruptedException e) {
						return;
					}
					try {
						job.run();
					} catch (Throwable t) {
						LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Database job error: " + t, 2));
					}
				}
			}
		}, "DatabaseAgent");
		agent.setDaemon(true);
		agent.start();
	}
}
