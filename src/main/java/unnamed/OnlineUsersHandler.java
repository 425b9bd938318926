/*
 * Singleton that writes one page of online users as an onlineusers message. Paging figures (page
 * size, page number, total pages, total records) go on the top element, and each site in the
 * page's range becomes a u child with name, state, IP list, country list and a wbcm flag. The
 * response goes through groupCache.setNoCache, takes a content type cached for onlineusers.xml
 * when one exists, and is sent with status OK.
 */
package unnamed;

import java.util.ArrayList;

import com.topcmm.core.http.HttpConnection;
import com.topcmm.core.util.Pagination;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

public final class OnlineUsersHandler extends AbstractUserListHandler {

	// #region Fields

	private final static OnlineUsersHandler INSTANCE = new OnlineUsersHandler();

	// #endregion

	// #region Getters

	public static OnlineUsersHandler getInstance() {
		return INSTANCE;
	}

  // #endregion

	// #region Methods

	@Override
	protected final void writeResponse(final HttpConnection connection, final HttpRequest request, final MutableHttpResponse response, final Pagination pagination, final ArrayList users) {

		final MessageParams responseParams = new MessageParams("onlineusers");

		responseParams.put("rpp", String.valueOf(pagination.getPageSize()));

		responseParams.put("pn", String.valueOf(pagination.getPageNumber()));

		responseParams.put("tpn", String.valueOf(pagination.getTotalPages()));

		responseParams.put("trn", String.valueOf(pagination.getTotalRecords()));

		// Only indices from getStart up to but not including getEnd are written, so the list must
		// hold at least getEnd entries, each of them a Site.
		for(int i = pagination.getStart(); i < pagination.getEnd(); i ++) {

			Site site = (Site)users.get(i);

			MessageParams userParams = new MessageParams("u");

			userParams.put("n", site.getName());
			userParams.put("st", String.valueOf(site.getState()));
			userParams.put("ip", site.getIpList());
			userParams.put("country", site.getCountryList());
			userParams.put("wbcm", site.isWbcm()? "1": "0");

			// cp is left out when the client profile is empty.
			if(site.getClientProfile().length() > 0) {
				userParams.put("cp", site.getClientProfile());
			}

			responseParams.addChild(userParams);
		}

		super.groupCache.setNoCache(response);

		String contentType = null;

		// Without a cached content type the header is left unset.
		if((contentType = super.userCache.get(RequestCache.load("onlineusers.xml"))) != null) {
			response.setHeader("Content-Type", contentType);
		}

		response.setStatus(HttpResponseStatus.OK);

		final IoBuffer buffer;

		// Nothing is sent if serialization yields no buffer.
		if((buffer = responseParams.toBuffer()) != null) {
			// drop the trailing byte of the serialized document
			buffer.limit(buffer.limit() - 1);
			response.setContent(buffer);
			connection.send(response);
		}
	}

  // #endregion

}
