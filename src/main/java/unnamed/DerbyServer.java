/*
 * Starts an Apache Derby network server bound to the configured host and port, using the user and
 * password set beforehand. start runs init, points derby.system.home at the "database" directory
 * and launches the server. It then polls the server with ping until it answers or about a minute
 * has passed.
 */
package unnamed;

import java.io.PrintWriter;
import java.net.InetSocketAddress;

import org.apache.derby.drda.NetworkServerControl;

public final class DerbyServer extends ServerBase {

  private NetworkServerControl server;
  private PrintWriter logWriter = null;
  private String user;
  private String password;
  private String dataDir = "database";

  public final void setUser(final String user) {
    this.user = user;
  }

  public final void setPassword(final String password) {
    this.password = password;
  }
  
  public final void start() {
    init();
    System.setProperty("derby.system.home",this.dataDir);	
    // A host of "*" binds all IPv4 interfaces through 0.0.0.0.
    this.address = new InetSocketAddress(getHost().equals("*")?"0.0.0.0":getHost(),getPort()); 
    try {
      this.server = new NetworkServerControl(getSocketAddress().getAddress(),getPort(),this.user,this.password);
      this.server.start(this.logWriter);
      long start = System.currentTimeMillis();
      boolean ready = false;
      // wait up to a minute for the server to answer a ping
      while (!ready) {
        try {
          this.server.ping();
          ready = true;
        } catch (Exception e) {
          // Failed pings are retried in a tight loop with no pause; once more than 60000 ms have
          // passed since start, the latest failure is thrown.
          if (System.currentTimeMillis() - start > 60000)	throw e;
        }
      }
    } catch (Exception e) {
      // Checked exceptions from Derby leave start unwrapped and undeclared.
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown as it is; the
    // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
    throw (T) thrown;
  }
}
