/*
 * Saves a user's edited name color configuration. It authenticates, requires a logged-in and
 * verified site, converts the request into the remote form and merges it into the stored
 * configuration named by "n" under the group lock. The reply is the request echoed with "r" set to
 * the reason code, which also picks the RESULT_MESSAGES text written to the group log.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import org.apache.log4j.Logger;

/**
*更改名称配色
*/

public class EditColorAction extends BaseService {
  private static final Logger LOG = Logger.getLogger(EditColorAction.class);

  /**
   * Result texts, indexed by the reason code.
   */
  private static String[] RESULT_MESSAGES = {
    "EDIT_COLOR_CONFIGURATION_SUCCESS",
    "EDIT_COLOR_CONFIGURATION_ERROR"};

  /**
   * The EditColorAction's singleton.
   */
  private static final EditColorAction INSTANCE =
      new EditColorAction(new DefaultAuthenticator());

  /**
   * Returns the singleton instance.
   * @return the singleton.
   */
  public static EditColorAction getInstance() {
    return INSTANCE;
  }

  /**
   * Construct the action with its authenticator.
   *
   * @param authenticator
   */
  private EditColorAction(
      final AbstractMessageAuthenticator authenticator) {
    super(authenticator);
  }

  /**
   * <b>添加修改用户配色方案</b>。
   */
  public final void handle(final Connection connection,
                           final Object message) {
    MessageParams req = (MessageParams) message;
    ClientSession session = 
      this.context.authenticate(connection, req);
    // authenticate gave no session, so nothing is replied here.
    if (session == null) {
    return;
    }
    if (!session.isLoggedIn()) {
    ErrorResponder.respond(connection);
    return;
    }
    Group server = session.getServer();
    String username = session.getSite().getName();
    // check account's role
    if (!session.getSite().isVerified()) {
    // An unverified site gets only this log entry and no reply.
    LogHub.getInstance().log(
     new LogEvent(new LogSource(LOG),
                  "edit color configuration, no permission - " + username,
                  0));
    return;
    }
    // Starts at 1, so every path that does not reach a successful storeColor replies with the
    // error code and logs RESULT_MESSAGES[1].
    int reason = 1;

    try {
    String tmpName = req.get("ndn").getValue();
    String defName = req.get("n").getValue();
    // Works on a clone so the request stays intact for the echoed reply.
    MessageParams colorInfo = req.clone();

    // update color expression
    colorInfo.setName(server.getColorConfiguration().resolveAlias(tmpName));
    // "ndn" and "n" are removed so they are not carried into the converted configuration.
    colorInfo.remove("ndn");
    colorInfo.remove("n");

    MessageParams reConv = server.getColorConfiguration().toRemote(colorInfo);

    MessageParams local = new MessageParams("COLOR");
    local.addChild(reConv);

    // Read, merge and store run under the group lock, so two edits of the same configuration
    // cannot interleave.
    synchronized (server.getLock()) {
    MessageParams conv = server.getColorConfiguration().getColorConfig(defName);
    // With true, only keys that already exist in the stored configuration are updated.
    MessageParams converted = server.getColorConfiguration().mergeInto(local, conv, true);

    if (server.getColorConfiguration().storeColor(defName, converted)) {
      server.getColorConfiguration().getColor(tmpName,
                                              defName, false);
      reason = 0;
    }
    } // End of synchronized block

    }
    catch (Exception e) {
    reason = 1;
    }
    // send response
    MessageParams response = req.clone();
    response.put("r", String.valueOf(reason));
    session.sendIfConnected(response);

    // add log
    server.log(
    (new StringBuilder("")).append(session.getSite().getName()).
        append("[ip: ").append(session.getIp()).append("] ").
        append("edit color configuration").append("  -- ").
        append(RESULT_MESSAGES[reason]).toString());
  }

}
