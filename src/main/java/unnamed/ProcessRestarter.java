package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * Runs the web messenger server sub process, waits until it ends and
 * then asks the {@link ChatServer} to start it again.
 */
final class ProcessRestarter implements Runnable {
  private ChatServer server;
  private final String command;

  ProcessRestarter(final ChatServer server, final String command) {
    this.server = server;
    this.command = command;
  }

  public final void run() {
    try {
      // new process to run web messenger server
      final Process subProcess = Runtime.getRuntime().exec(command);
      StreamPumper stderr = new StreamPumper(subProcess.getErrorStream(), "ERROR");
      stderr.start();
      StreamPumper stdout =
        new StreamPumper(subProcess.getInputStream(), "STDOUT");
      stdout.start();
      subProcess.waitFor();
      subProcess.destroy();

      // wait 10s before restarting
      Thread.sleep(10000);

      LogHub.getInstance().log(
        new LogEvent(new LogSource(ChatServer.log),
                     "Restarting 123 web messenger server sub process",
                     2));

      // run new one
      this.server.startFlashMediaServer();
    }
    catch (Exception e) {
      LogHub.getInstance().log(
        new LogEvent(new LogSource(ChatServer.log),
                     "Starting 123 web messenger server sub process error:" +
                     e, 2));
    }
  }

}
