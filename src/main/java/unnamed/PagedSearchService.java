/*
 * Answers member-list and profile-search requests from a logged-in session on a verified site.
 * With acttp 1 it replies with the name of every server member. Otherwise it can first run a new
 * keyword search and store the found profiles on the recipient. It then replies with one page of
 * the stored profiles, using live site status for users with a site and stored profile data for
 * the others. Because the profiles are stored, later requests without a key page through the
 * previous search.
 */
package unnamed;

import com.topcmm.core.util.Pagination;

public final class PagedSearchService extends BaseService {
	private static final PagedSearchService INSTANCE = new PagedSearchService(new DefaultAuthenticator());

	public static PagedSearchService getInstance() {
		return PagedSearchService.INSTANCE;
	}

	private PagedSearchService(final AbstractMessageAuthenticator context) {
		super(context);
	}

	@Override
	public final void handle(final Connection connection, final Object message) {
		final MessageParams messageParams = (MessageParams) message;
		final Recipient recipient;
		// A null from the authenticator ends handling with no reply; a session that is not logged
		// in gets an error response; an unverified site is ignored.
		if ((recipient = (Recipient) this.context
				.authenticate(connection, messageParams)) == null) {
			return;
		}
		if (!recipient.isLoggedIn()) {
			ErrorResponder.respond(connection);
			return;
		}
		if (!recipient.getSite().isVerified()) {
			return;
		}
		int actionType = 0;
		// A non-numeric acttp, rpp or pn throws NumberFormatException out of handle.
		if (messageParams.get("acttp") != null) {
			actionType = Integer.parseInt(messageParams.get("acttp").getValue());
		}
		if (actionType == 1) {
			final MessageParams resp = messageParams.clone();
			resp.put("acttp", String.valueOf(1));
			final ChannelMember[] items = recipient.getServer().getMembers();
			for (int i = 0; i < items.length; ++i) {
				MessageParams child;
				(child = new MessageParams("u")).put("un", items[i].getName());
				resp.addChild(child);
			}
			recipient.sendIfConnected(resp);
		} else {
			// Defaults: 50 rows per page, page 0.
			int rowsPerPage = 50;
			int pageNum = 0;
			if (messageParams.get("rpp") != null) {
				rowsPerPage = Integer.parseInt(messageParams.get("rpp")
						.getValue());
			}
			if (messageParams.get("pn") != null) {
				pageNum = Integer.parseInt(messageParams.get("pn").getValue());
			}
			if (messageParams.get("key") != null) {
				final String keyword = messageParams.get("key").getValue();
				String keywordAdjusted = null;
				final String keywordTrim = keyword.trim();
				keywordAdjusted = keywordTrim;
				// join the space-separated words into a LIKE pattern wrapped in '%'
				final String[] attrs = keywordTrim.split(" ");
				for (int j = 0; j < attrs.length; ++j) {
					final String str;
					if (!(str = attrs[j].trim()).trim().equals("")) {
						if (j == 0) {
							keywordAdjusted = str;
						} else if (!keywordAdjusted.endsWith("%")) {
							keywordAdjusted = String.valueOf(keywordAdjusted)
									+ "%" + str;
						} else {
							keywordAdjusted = String.valueOf(keywordAdjusted)
									+ str;
						}
					}
				}
				if (keywordAdjusted.length() > 0) {
					if (!keywordAdjusted.startsWith("%")) {
						keywordAdjusted = "%" + keywordAdjusted;
					}
					if (!keywordAdjusted.endsWith("%")) {
						keywordAdjusted = String.valueOf(keywordAdjusted) + "%";
					}
				}
				final KeywordHolder item;
				(item = new KeywordHolder()).setValue(keywordAdjusted);
				// The results replace the recipient's stored profiles, which the paging below
				// always reads, with or without a new key.
				recipient.setProfiles(recipient.getServer().getDataManager()
						.search(item));
			}
			final UserProfile[] profiles = recipient.getProfiles();
			final Pagination p = new Pagination(profiles.length,
					rowsPerPage, pageNum);
			// The reply echoes the paging values and adds the total pages and records from
			// Pagination, whose start and end bound the loop below.
			final MessageParams reply = messageParams.clone();
			reply.put("acttp", String.valueOf(0));
			reply.put("rpp", String.valueOf(rowsPerPage));
			reply.put("pn", String.valueOf(pageNum));
			reply.put("tpn", String.valueOf(p.getTotalPages()));
			reply.put("trn", String.valueOf(p.getTotalRecords()));
			for (int x = p.getStart(); x < p.getEnd(); ++x) {
				MessageParams entry;
				(entry = new MessageParams("u"))
						.put("un", profiles[x].getUserName());
				final Site site = recipient.getServer().getSite(
						profiles[x].getUserName());
				// Users with a site on the server report its live status; the rest fall back to
				// their stored profile.
				if (site != null) {
					site.fillStatusRequest(entry);
				} else {
					profiles[x].appendTo(entry, false);
				}
				reply.addChild(entry);
			}
			recipient.sendIfConnected(reply);
		}
	}
}
