/*
 * Copies each profile attribute present in the message (nk, eml, lct, bt, gd, avt, psnmsg) into
 * the profile and leaves absent ones unchanged; g and s are not used.
 */
package unnamed;

/**
 * Copies the profile attributes present in a message into a user profile.
 */
public final class ProfileSync {

	public static void sync(MessageParams p, Group g, UserProfile profile, ClientSession s) {
		if (p.get("nk") != null)
			profile.setNickname(p.get("nk").getValue());
		if (p.get("eml") != null)
			profile.setEmail(p.get("eml").getValue());
		if (p.get("lct") != null)
			profile.setLocation(p.get("lct").getValue());
		// A non-numeric bt or gd throws NumberFormatException, and fields copied before it stay
		// set.
		if (p.get("bt") != null)
			profile.setBirthTime(Long.parseLong(p.get("bt").getValue()));
		if (p.get("gd") != null)
			profile.setGender(Integer.parseInt(p.get("gd").getValue()));
		if (p.get("avt") != null)
			profile.setAvatarUrl(p.get("avt").getValue());
		if (p.get("psnmsg") != null)
			profile.setPersonalMessage(p.get("psnmsg").getValue());
	}
}
