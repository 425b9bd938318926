package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  Lists the stored messages matching the requested "tp" value.
 *
 */
public abstract class ListHandler extends BaseService {

  protected ListHandler(AbstractMessageAuthenticator filter){
    super(filter);
  }

  public final void handle(Connection source, Object message) {
    MessageParams mp = (MessageParams)message;
    ClientSession p_cf = context.authenticate(source, mp);
    if (p_cf == null) return;
    // Sessions for which isLoggedIn() returns false are denied.
    if (!p_cf.isLoggedIn()) {
      ErrorResponder.respond(source);
      return;
    }
    Group p_site = p_cf.getSite().getServer();
    if (p_site == null) return;
    // A missing or non-numeric "tp" throws. Its value becomes the query's record type.
    int mode = Integer.parseInt(mp.get("tp").getValue());
    RecordQuery query = new RecordQuery();
    query.addType(mode);
    query.setOwnerName(p_cf.getSite().getName());
    p_cf.getSite().getUserLevel();
    CopyOnWriteArrayList ret = p_site.getDataManager().find(query);
    MessageParams mpcopy = mp.clone();
    MessageParams msg = null;
    // Each record becomes an "m" child with id and dt attributes. No matches means the copy is
    // sent without them.
    for(Iterator i = ret.iterator(); i.hasNext(); ) {
      HistoryRecord rec = (HistoryRecord)i.next();
      msg = new MessageParams("m");
      msg.put("id", String.valueOf(rec.getId()));
      msg.put("dt", String.valueOf(rec.getDateTime()));
      msg.addChild(rec.getContent());
      mpcopy.addChild(msg);
    }
    p_cf.sendIfConnected(mpcopy);
  }
}
