/*
 * Replies to an authenticated session with a copy of its message plus session-info elements from
 * its group. Every reply gets the group-wide element when one exists; sessions whose kind is not 4
 * also get an element built from the "ndn" name and the session name "sn".
 */
package unnamed;

/**
 * Send / Response message Handler.
 *
 */
public abstract class SendHandler extends BaseService {
  public SendHandler(AbstractMessageAuthenticator filter) {
    super(filter);
  }

  public final void handle(Connection source, Object message){
    MessageParams mp = (MessageParams)message;
    ClientSession p_cf = context.authenticate(source, mp);
    if(p_cf == null){ return;}
    Group group = p_cf.getServer();

    MessageParams mpcopy = mp.clone();
    MessageParams payload = group.getSessionInfo().toElement(true);
    if (payload != null) mpcopy.addChild(payload.clone());
    if (p_cf.getKind() != 4) {
      // For these sessions "ndn" must be present, or this line throws before anything is sent.
      String name = mp.get("ndn").getValue();
      String sessionName = "";
      if(mp.get("sn") != null) sessionName = mp.get("sn").getValue();
      // A missing or blank "sn" is replaced by the group's default session name, which is also
      // written back into the reply.
      if(sessionName.trim().length() == 0) {
        sessionName = group.getSessionInfo().getDefaultName();
        mpcopy.put("sn", sessionName);
      }
      payload = group.getSessionInfo().toElement(name, sessionName, true);
      if (payload != null) mpcopy.addChild(payload.clone());
    }
    p_cf.sendIfConnected(mpcopy);
  }

}
