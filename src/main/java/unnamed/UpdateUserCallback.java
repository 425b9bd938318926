/*
 * Async callback for a user-update URL: buildResponse decodes the reply body into a result code,
 * and send notifies the result's listener only when that code is 0.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * Callback for updating user data.
 *
 */
public final class UpdateUserCallback extends AsyncAuthUrl {
  public UpdateUserCallback(Group group, Site site, ClientSession c, String data, String url, boolean filter){
    super(null, null, null, url);
  }

  @Override
  public final ServiceResult buildResponse(byte[] d, String qs, String enc, ServiceResult result) 
  {
    UpdateResult response = (UpdateResult)result; 

    // Code 3 stays when the parser returns null; a parsed reply replaces it with its "r" value,
    // and any decoding or parsing failure sets 14 and logs the query string.
    response.setResultCode(3);
    try{
      // The body is decoded with the given encoding and re-encoded as UTF-8, so the parser always
      // receives UTF-8 bytes whatever encoding the reply used.
      String value = new String(d, enc);
      MessageParams params = ServerContext.getInstance().getDecoder().parse(value.getBytes("UTF-8"));
      if(params!= null)
        response.setResultCode(Integer.parseInt(params.get("r").getValue()));
    }catch(Exception ex){
      response.setResultCode(14);
      LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Update user data callback parse response catched error: " + ex + " -- " + qs, 2));
    }
    return result;
  }

  public final void send(ServiceResult e) 
  {
    // Nonzero codes and a null listener produce no callback.
    if(e.getResultCode() == 0){
      UpdateResult response = (UpdateResult)e; 
      if (response.getListener() != null)
        response.getListener().onResult(0);
    }
  }
}
