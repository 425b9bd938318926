/*
 * Runs the reactor service's I/O reactor on a thread with the given event dispatch. The thread
 * stays inside execute while the reactor runs, and any exception that ends it is logged through
 * the service's logger rather than escaping the thread.
 */
package unnamed;

import org.apache.http.nio.reactor.IOEventDispatch;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * Reactor thread runnable. 
 *  
 *
 */
final class ReactorRunnable implements java.lang.Runnable {
  private ReactorService reactor;
  private final IOEventDispatch dispatch;
  ReactorRunnable(ReactorService reactor, IOEventDispatch dispatch)
  {
    this.reactor = reactor;	
    this.dispatch = dispatch;
  }
  public final void run() {
    try{
      this.reactor.ioReactor.execute(this.dispatch);
    }catch(Exception ex){

      LogHub.getInstance().log(new LogEvent(
          new LogSource(ReactorService.logger), 
          "init reactor run thread catched error: " + ex, 2)); 
    }
  }
}
