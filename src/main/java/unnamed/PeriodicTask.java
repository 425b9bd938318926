package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * A task run every period on its own daemon timer thread, first one period after start().
 */
public abstract class PeriodicTask implements Runnable {

	protected static final Logger LOG = Logger.getLogger(PeriodicTask.class);

	private final String name;
	private final long period;

	protected PeriodicTask(final String name, final long periodMs) {
		this.name = name;
		this.period = periodMs;
	}

	/**
	 * An exception of one run is logged, and the next run still happens.
	 */
	public final void start() {
		final Timer timer = new Timer(this.name, true);
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					PeriodicTask.this.run();
				} catch (Exception e) {
					LogHub.getInstance().log(new LogEvent(new LogSource(LOG), "Periodic task " + name + " error: " + e, 2));
				}
			}
		}, this.period, this.period);
	}
}
