/*
 * Echoes an update message back to the authenticated, logged-in sender as a clone, handling the
 * session differently by its type.
 */
package unnamed;

/**
 *  Applies an update message to the sending session.
 *
 */
public class UpdateHandler extends BaseService {

  protected UpdateHandler(AbstractMessageAuthenticator filter){
      super(filter);
  }

  public final void handle(Connection source, Object message){
    MessageParams mp = (MessageParams)message;
    ClientSession p_cf = context.authenticate(source, mp);
    if(p_cf == null) return;
    if(!p_cf.isLoggedIn()) {
      ErrorResponder.respond(source);
      return;
    }
    Group p_site = p_cf.getSite().getServer();
    if(p_site == null) return;
    MessageParams mpcopy = mp.clone();

    if(p_cf instanceof Recipient){
      // For a Recipient, onClose(false) runs before the copy is sent.
      p_cf.onClose(false);
      p_cf.sendIfConnected(mpcopy);
    }else{
      PairedConnection p_ap = (PairedConnection)p_cf;
      p_ap.sendIfConnected(mpcopy);
      // Any other session is treated as a PairedConnection; after the echo, its context is
      // disconnected when it differs from its channel's context.
      if (!p_ap.getContext().equals(p_ap.getChannel().getContext())) {
        ErrorResponder.disconnect(p_ap.getContext(), true, false);
      }
    }
  }
}
