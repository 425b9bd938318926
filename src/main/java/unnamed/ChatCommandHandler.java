/*
 * Broadcasts a chat message for an authenticated, logged-in session, choosing the delivery path
 * from the numeric "tp" parameter. handle authenticates through the inherited context and answers
 * non-logged-in sessions with an error. It stops silently when the site has no server group, and
 * otherwise clones the message so every delivery path works on a copy. Modes 0 to 5 route to the
 * site, its server group, its sessions, linked targets, session flows or a chat pair; any other
 * mode falls back to the mode 0 path.
 */
package unnamed;

import com.topcmm.jchat.ChatApp;

/**
 *  Chat broadcaster: sends a message to the targets selected by its "tp" value.
 *
 */
public abstract class ChatCommandHandler extends BaseService {

  protected ChatCommandHandler(AbstractMessageAuthenticator filter){
    super(filter);
  }

  /**
   * Sessions for which isLoggedIn() returns false are denied before any sending.
   */
  public final void handle(Connection source, Object message){
    MessageParams mp = (MessageParams)message;
    ClientSession p_cf = context.authenticate(source, mp);
    if (p_cf == null) return;
    if (!p_cf.isLoggedIn()) {
      ErrorResponder.respond(source);
      return;
    }
    Group group = p_cf.getSite().getServer();
    if (group == null) return;
    // A missing or non-numeric "tp" throws here, before anything is sent.
    int mode = Integer.parseInt(mp.get("tp").getValue());
    String to = "";
    if (mp.get("to") != null)
      to = mp.get("to").getValue();
    int p_rtype = ChatApp.getGroupManager().getDefaultLevel();
    // A non-numeric "toulv" does not fail the call: the group manager's default level is used, the
    // same as when the parameter is absent.
    if (mp.get("toulv") != null) {
      try{
        p_rtype = Integer.parseInt(mp.get("toulv").getValue());
      }catch (Exception ex) {
        p_rtype = ChatApp.getGroupManager().getDefaultLevel();
      }
    }

    MessageParams mpcopy = mp.clone();
    Site site = p_cf.getSite();
    String key = null;
    ChatPair pair = null;
    switch(mode) {
      case 0: {
        site.notifyClientsFirst(mpcopy);
        break;
      }
      case 1: {
        new ServerDispatcher(group).dispatch(mpcopy);
        break;
      }
      case 2: {
        // Every session the site returns gets the same cloned message.
        Recipient[] recipients = site.getSessions();
        for(int i = 0; i < recipients.length; i++) {
          recipients[i].sendIfConnected(mpcopy);
        }
        break;
      }
      case 3: {
        site.refreshLinked(mpcopy);
        break;
      }
      case 4: {
        site.fillSessionFlows(mpcopy, true);
        break;
      }
      case 5: {
        // The pair key joins this site's endpoint (name, nickname, user level) with a target
        // endpoint built from "to" and the resolved level; the pair is looked up on the same
        // server group checked for null above, and no pair found means nothing is sent.
        key = ChatPair.buildKey(new Endpoint(site.getName(), site.getSessionFlow().getNickname(), site.getUserLevel()), new Endpoint(to, to, p_rtype));
        pair = site.getServer().getPair(key);
        if (pair != null) pair.collectMembers(mpcopy, 0, to, true);
        break;
      }
      default:
        site.notifyClientsFirst(mpcopy);
    }
  }
}
