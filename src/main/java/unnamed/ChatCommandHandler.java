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
   * Sessions for which isClosing() returns false are denied before any sending.
   */
  public final void onMessage(Connection2 source, Object message){
    MessageParams mp = (MessageParams)message;
    ClientSession p_cf = context.authenticate(source, mp);
    if (p_cf == null) return;
    if (!p_cf.isClosing()) {
      ErrorResponder.deny(source);
      return;
    }
    Group group = p_cf.getSite().getServer();
    if (group == null) return;
    // A missing or non-numeric "tp" throws here. Unknown modes fall back to sendToAll.
    int mode = Integer.parseInt(mp.getChild("tp").getValue());
    String to = "";
    if (mp.getChild("to") != null)
      to = mp.getChild("to").getValue();
    // A missing or unparsable "toulv" keeps the default user level.
    int p_rtype = ChatApp.getInstance().getDefaultUserLevel();
    if (mp.getChild("toulv") != null) {
      try{
        p_rtype = Integer.parseInt(mp.getChild("toulv").getValue());
      }catch (Exception ex) {
        p_rtype = ChatApp.getInstance().getDefaultUserLevel();
      }
    }

    MessageParams mpcopy = mp.clone();
    Site site = p_cf.getSite();
    String key = null;
    ChatPair pair = null;
    switch(mode) {
      case 0: {
        site.sendToAll(mpcopy);
        break;
      }
      case 1: {
        site.sendToCorporates(mpcopy);
        break;
      }
      case 2: {
        // Each recipient gets the same copy, one by one.
        Recipient[] recipients = site.getRecipients();
        for(int i = 0; i < recipients.length; i++) {
          recipients[i].deliver(mpcopy);
        }
        break;
      }
      case 3: {
        site.sendToPeers(mpcopy);
        break;
      }
      case 4: {
        site.broadcast(mpcopy, true);
        break;
      }
      case 5: {
        // Sends to one pair only. The key joins the sender with an endpoint that uses "to" for its
        // first two values. When no pair exists, nothing is sent.
        key = ChatPair.getKey(new Endpoint(site.getName(), site.getProfile().getName(), site.getUserLevel()), new Endpoint(to, to, p_rtype));
        pair = site.getServer().getPair(key);
        if (pair != null) pair.send(mpcopy, 0, to, true);
        break;
      }
      default:
        site.sendToAll(mpcopy);
    }
  }
}
