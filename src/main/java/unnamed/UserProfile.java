package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A per-user profile record holding contact details, display fields,
 * status flags and a counter.
 */
public class UserProfile {

  private String email = "";

  private long birthTime = 0;

  private String location = "";

  private int gender = 0;

  private boolean muted = false;

  private boolean blocked = false;

  private boolean admin = false;

  private String signature = "";

  private int level = 0;

  private String imageUrl = "";

  private AtomicInteger counter = new AtomicInteger(0);

  private String userName = "";

  private String nickname = "";

  private String avatarUrl = "";

  private String personalMessage = "";

  public UserProfile() {
  }

  /**
   * Returns the email.
   */
  public final String getEmail() {
    return email;
  }

  /**
   * Sets the email.
   */
  public final void setEmail(final String aEmail) {
    email = aEmail;
  }

  /**
   * Returns the gender.
   */
  public final int getGender() {
    return gender;
  }

  /**
   * Sets the gender.
   */
  public void setGender(int value) {
    gender = value;
  }

  /**
   * Returns the location.
   */
  public final String getLocation() {
    return location;
  }

  /**
   * Sets the location.
   */
  public final void setLocation(final String aLocation) {
    location = aLocation;
  }

  /**
   * Returns the signature.
   */
  public final String getSignature() {
    return signature;
  }

  /**
   * Sets the signature.
   */
  public final void setSignature(final String signature) {
    this.signature = signature;
  }

  /**
   * is admin.
   */
  public final boolean isAdmin() {
    return admin;
  }

  /**
   * Sets the admin flag.
   */
  public final void setAdmin(final boolean admin) {
    this.admin = admin;
  }

  /**
   * is blocked.
   */
  public final boolean isBlocked() {
    return blocked;
  }

  /**
   * Sets the blocked flag.
   */
  public final void setBlocked(final boolean blocked) {
    this.blocked = blocked;
  }

  /**
   * is muted.
   */
  public final boolean isMuted() {
    return muted;
  }

  /**
   * Sets the muted flag.
   */
  public final void setMuted(final boolean muted) {
    this.muted = muted;
  }

  /**
   * Returns the level.
   */
  public final int getLevel() {
    return level;
  }

  /**
   * Sets the level.
   */
  public final void setLevel(final int level) {
    this.level = level;
  }

  /**
   * Returns the image url.
   */
  public final String getImageUrl() {
    return imageUrl;
  }

  /**
   * Sets the image url.
   */
  public final void setImageUrl(final String imageUrl) {
    this.imageUrl = imageUrl;
  }

  /**
   * Returns the birth time.
   */
  public final long getBirthTime() {
    return birthTime;
  }

  /**
   * Sets the birth time.
   */
  public final void setBirthTime(final long birthTime) {
    this.birthTime = birthTime;
  }

  /**
   * Writes the profile fields into the given params and returns them; the email only when
   * omitSensitiveFields is false.
   */
  public final MessageParams appendTo(final MessageParams target,
                                             boolean omitSensitiveFields) {
    target.put("nk", nickname);
    if (!omitSensitiveFields) {
      target.put("eml", email);
    }
    target.put("lct", location);
    target.put("bt", String.valueOf(birthTime));
    target.put("gd", String.valueOf(gender));
    target.put("avt", avatarUrl);
    target.put("psnmsg", personalMessage);
    return target;
  }

  /**
   * Returns the counter value.
   */
  public final int getCounterValue() {
    return counter.get();
  }

  /**
   * Sets the counter value.
   */
  public final void setCounterValue(int value) {
    counter.set(value);
  }
  
  /**
   * Returns the user name.
   */
  public final String getUserName() {
    return userName;
  }

  /**
   * Sets the user name.
   */
  public final void setUserName(final String userName) {
    this.userName = userName;
  }

  /**
   * Returns the nickname.
   */
  public final String getNickname() {
    return nickname;
  }

  /**
   * Sets the nickname; blank values are ignored.
   */
  public final void setNickname(final String nickname) {
    if (nickname.trim().length() > 0) {
      this.nickname = nickname;
    }
  }

  /**
   * Returns the avatar url.
   */
  public final String getAvatarUrl() {
    return avatarUrl;
  }

  /**
   * Sets the avatar url.
   */
  public final void setAvatarUrl(final String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  /**
   * Returns the personal message.
   */
  public final String getPersonalMessage() {
    return personalMessage;
  }

  /**
   * Sets the personal message.
   */
  public final void setPersonalMessage(final String personalMessage) {
    this.personalMessage = personalMessage;
  }

}
