package unnamed;

import com.topcmm.core.util.Pagination;

/**
 * Singleton handler: acttp 1 lists the server's members, and any other acttp value pages through
 * profile search results.
 */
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
		// A null result from authenticate ends the request with no reply.
		if ((recipient = (Recipient) this.context
				.authenticate(connection, messageParams)) == null) {
			return;
		}
		if (!recipient.isLoggedIn()) {
			ErrorResponder.respond(connection);
			return;
		}
		// An unverified site is ignored silently, unlike an inactive recipient, which gets an
		// error reply.
		if (!recipient.getSite().isVerified()) {
			return;
		}
		// A missing acttp means 0. A non-numeric value throws NumberFormatException, as do
		// non-numeric rpp and pn.
		int actionType = 0;
		if (messageParams.get("acttp") != null) {
			actionType = Integer.parseInt(messageParams.get("acttp").getValue());
		}
		if (actionType == 1) {
			final MessageParams messageParams2 = messageParams;
			final Recipient recipient2 = recipient;
			final MessageParams resp = messageParams2.clone();
			resp.put("acttp", String.valueOf(1));
			final ChannelMember[] items = recipient2.getServer().getMembers();
			for (int i = 0; i < items.length; ++i) {
				MessageParams child;
				(child = new MessageParams("u")).put("un", items[i].getName());
				resp.addChild(child);
			}
			recipient2.sendIfConnected(resp);
		} else {
			final MessageParams messageParams2 = messageParams;
			final Recipient recipient2 = recipient;
			int rowsPerPage = 50;
			int pageNum = 0;
			if (messageParams2.get("rpp") != null) {
				rowsPerPage = Integer.parseInt(messageParams2.get("rpp")
						.getValue());
			}
			if (messageParams2.get("pn") != null) {
				pageNum = Integer.parseInt(messageParams2.get("pn").getValue());
			}
			// Without a key, the profiles kept from the recipient's last search are paged again.
			if (messageParams2.get("key") != null) {
				final String keyword = messageParams2.get("key").getValue();
				String keywordAdjusted = null;
				final String keywordTrim = keyword.trim();
				keywordAdjusted = keywordTrim;
				// join the space-separated words into a LIKE pattern wrapped in '%'
				final String[] attrs = keywordTrim.split(" ");
				// Example: " ab  cd " trims to "ab  cd" and splits into "ab", "", "cd". The empty
				// token is skipped, giving "ab%cd", and then "%ab%cd%". An all-blank key stays ""
				// with no '%' added.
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
				recipient2.setProfiles(recipient2.getServer().getDataManager()
						.search(item));
			}
			final UserProfile[] items2 = recipient2.getProfiles();
			final Pagination p = new Pagination(items2.length,
					rowsPerPage, pageNum);
			final MessageParams resp2 = messageParams2.clone();
			resp2.put("acttp", String.valueOf(0));
			resp2.put("rpp", String.valueOf(rowsPerPage));
			resp2.put("pn", String.valueOf(pageNum));
			resp2.put("tpn", String.valueOf(p.getTotalPages()));
			resp2.put("trn", String.valueOf(p.getTotalRecords()));
			for (int x = p.getStart(); x < p.getEnd(); ++x) {
				MessageParams item2;
				(item2 = new MessageParams("u"))
						.put("un", items2[x].getCity());
				// If a live site exists under this name, it fills the entry's status. Otherwise
				// the stored profile does.
				final Site site = recipient2.getServer().getSite(
						items2[x].getCity());
				if (site != null) {
					site.fillStatusRequest(item2);
				} else {
					items2[x].appendTo(item2, false);
				}
				resp2.addChild(item2);
			}
			recipient2.sendIfConnected(resp2);
		}
	}
}
