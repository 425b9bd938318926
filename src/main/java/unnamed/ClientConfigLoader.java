/*
 * Builds the client configuration. It starts from the access control's default parameters, merges
 * the loaded client config into them, and rejects the result when the access control allows
 * neither inviting nor joining. It then converts the result with the inherited toLocal and caches
 * it. The constructor and initMappings fill the inherited key sets and name tables, pairing long
 * names with two-character codes. getConfig is the entry point; loadConfig also records the skin
 * name that getSkinName returns, so that name only changes after a successful load.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

public class ClientConfigLoader extends AccessControlledTranslator {
	private static final Logger logger = Logger
			.getLogger(ClientConfigLoader.class);
	/**
	 * Last converted configuration; null until getConfig succeeds once, and a failed or null load
	 * leaves it unchanged.
	 */
	private MessageParams cachedConfig;
	private String skinName;

	public ClientConfigLoader(final BaseAccessControl context) {
		super(context);
		this.cachedConfig = null;
		// Skin name returned until a successful loadConfig overwrites it.
		this.skinName = "default";
		this.getPassthroughKeys().add("ad");
		this.getPassthroughKeys().add("profileUrl");
		this.getPassthroughKeys().add("facebookBarApplication");
		this.getListKeys().add("item");
		this.getIgnoredKeys().add("item");
		this.getIgnoredKeys().add("expendStyleType");
		this.getIgnoredKeys().add("popStyleType");
	}

	@Override
	protected final void initMappings() {
		// Two separate tables are filled: getFieldMap for these names, getMappings for the names
		// below; keys are the long names, values the short codes.
		this.getFieldMap().put("src", "b5");
		this.getFieldMap().put("iconSrc", "b6");
		this.getFieldMap().put("duration", "b8");
		this.getFieldMap().put("seq", "b9");
		this.getFieldMap().put("type", "c0");
		this.getFieldMap().put("msg", "c1");
		this.getFieldMap().put("href", "c2");
		this.getFieldMap().put("value", "c3");
		this.getFieldMap().put("enable", "c5");
		this.getFieldMap().put("menuTipName", "c6");
		this.getFieldMap().put("name", "c7");
		this.getFieldMap().put("width", "c8");
		this.getFieldMap().put("height", "c9");
		this.getFieldMap().put("mask", "d1");
		this.getFieldMap().put("expendStyleType", "d3");
		this.getFieldMap().put("popStyleType", "d4");
		this.getMappings().put("language", "a0");
		this.getMappings().put("skin", "a1");
		this.getMappings().put("logo", "a2");
		this.getMappings().put("groupSegMSG", "a3");
		this.getMappings().put("group", "a4");
		this.getMappings().put("forceLogin", "a5");
		this.getMappings().put("enableGuestLogin", "a6");
		this.getMappings().put("displayMemberList", "a7");
		this.getMappings().put("displayHelp", "a8");
		this.getMappings().put("displayAbout", "a9");
		this.getMappings().put("displayBottomLogo", "b0");
		this.getMappings().put("displayCancel", "b1");
		this.getMappings().put("displayRegister", "b2");
		this.getMappings().put("ad", "b3");
		this.getMappings().put("CONFIG", "b4");
		this.getMappings().put("item", "b7");
		this.getMappings().put("facebookBarApplication", "c4");
		this.getMappings().put("profileUrl", "d2");
	}

	/**
	 * Passes a clone, not the caller's config, to the checks; returns false only when both
	 * canInvite and canJoin refuse.
	 */
	public final boolean isAllowed(final MessageParams config) {
		final MessageParams temp = config.clone();
		if (!this.getAccessControl().canInvite(temp)
				&& !this.getAccessControl().canJoin(temp)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null only when mergeDefaults returns true and isAllowed fails; a false merge result
	 * skips the permission check entirely.
	 */
	public final MessageParams loadConfig() {
		final MessageParams localConfig = this.getAccessControl().getDefault();
		if (this.mergeDefaults(ResourceLoader.getClientConfig(), localConfig, false)
				&& !this.isAllowed(localConfig)) {
			return null;
		}
		// If getChild or get returns null here, the dereference throws, and getConfig catches and
		// logs it.
		this.skinName = localConfig.getChild("skin").get("value").getValue();
		localConfig.getChild("language").get("value");
		return localConfig;
	}

	/**
	 * With allowCached true, a cached config is returned as is; otherwise, or when nothing is
	 * cached yet, it loads, converts and caches anew. For example, getConfig(false) after a
	 * successful load still reloads and replaces the cache. Any exception yields null and a log
	 * entry, leaving the cache as it was.
	 */
	public final MessageParams getConfig(final boolean allowCached) {
		MessageParams localConfig = null;
		if (allowCached) {
			localConfig = this.cachedConfig;
		}
		try {
			// The assignment inside the condition runs only when nothing cached was taken; a null
			// load skips conversion and caching.
			if (localConfig == null
					&& (localConfig = this.loadConfig()) != null) {
				localConfig = this.toLocal(localConfig);
				this.cachedConfig = localConfig;
			}
		} catch (Exception ex) {
			localConfig = null;
			LogHub.getInstance().log(
					new LogEvent(new LogSource(ClientConfigLoader.logger),
							"load client configuration error: " + ex, 2));
		}
		return localConfig;
	}

	public final String getSkinName() {
		return this.skinName;
	}
}
