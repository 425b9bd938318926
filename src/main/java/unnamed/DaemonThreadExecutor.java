/*
 * Runs each task on its own new daemon thread; the constructor ignores its argument.
 */
package unnamed;

import java.util.concurrent.Executor;

final class DaemonThreadExecutor implements Executor {
	DaemonThreadExecutor(ReactorService config) {
	}
	
	public final void execute(Runnable r) {
		Thread t;
		(t = new Thread(r))
			.setDaemon(true);
		t.start();
	}
}
