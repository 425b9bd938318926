/*
 * Periodic diagnostic task, constructed with the name ServerMonitorTask and interval 60000. Each
 * run logs at level 3 the acceptor's traffic counters and throughputs, then the states of threads
 * that are not waiting, then JVM memory figures.
 */
package unnamed;

import org.apache.mina.common.IoAcceptor;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

public final class ServerMonitorTask extends PeriodicTask
{
	public ServerMonitorTask()
	{
		super("ServerMonitorTask",60000);
	}

	@Override
	public final void run()
	{
		IoAcceptor acceptor;
		// Traffic figures are skipped when there is no server instance or acceptor; threads and
		// memory are still logged.
		if(ChatServer.getInstance() != null && (acceptor = ChatServer.getInstance().getServices().getAcceptor()) != null)
		LogHub.getInstance().log(new LogEvent(new LogSource(LOG),
			"Traffic info: WrittenMessages -- " + acceptor.getWrittenMessages() + " -- WrittenBytes -- " + acceptor.getWrittenBytes() + " -- "
			+ "ScheduledWriteMessages -- " + acceptor.getScheduledWriteMessages() + " -- ScheduledWriteBytes -- " + acceptor.getScheduledWriteBytes() + " -- "
			+ "ReadBytesThroughput -- " + acceptor.getReadBytesThroughput() + " -- ReadMessagesThroughput -- " + acceptor.getReadMessagesThroughput() + " -- "
			+ "WrittenBytesThroughput -- " + acceptor.getWrittenBytesThroughput() + " -- WrittenMessagesThroughput -- " + acceptor.getWrittenMessagesThroughput(),
			3));

		logThreads();

		Runtime runtime;
		long totalMemory = (runtime = Runtime.getRuntime()).totalMemory();
		long freeMemory = runtime.freeMemory();
		long maxMemory = runtime.maxMemory();
		// Used memory is total minus free: with 256 MB total and 100 MB free it logs 156 MB. Max
		// is the ceiling the heap may grow to.
		LogHub.getInstance().log(new LogEvent(new LogSource(LOG),"Total mem: " + totalMemory + " ---- " + "Free mem: " + freeMemory + " ---- " + "Max mem: " + maxMemory + " ---- " + "Used mem: " + (totalMemory-freeMemory),3));
	}

	private static void logThreads()
	{
		// activeCount is only an estimate. The logged count is the array length, not the number of
		// threads enumerated into it.
		Thread[] threads = new Thread[Thread.activeCount()];
		Thread.enumerate(threads);
		LogHub.getInstance().log(new LogEvent(new LogSource(LOG),"Active thread count:"+threads.length,3));
		for(Thread t : threads)
		{
			// slots stay empty when threads end between counting and enumerating
			if(t != null && t.getState() != Thread.State.WAITING)
			LogHub.getInstance().log(new LogEvent(new LogSource(LOG),t.getName() + " thread state: " + t.getState(),3));
		}
	}
}
