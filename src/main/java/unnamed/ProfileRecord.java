/*
 * Holds profile details as plain fields, each with a final getter and setter. The setters store
 * the value as given, with no checks. String fields start null, numbers at 0 and flags false until
 * they are set.
 */
package unnamed;

/**
 * Plain holder for the details of a profile.
 */
public final class ProfileRecord {
  private String name;
  private String account;
  private String phone;
  /**
   * The class fixes no unit for lastLogin and stores it as given.
   */
  private long lastLogin;
  private String address;
  /**
   * age and score accept any int, negatives included.
   */
  private int age;
  private String city;
  private String province;
  private String country;
  /**
   * The flags start false and change only through their setters.
   */
  private boolean active;
  private boolean verified;
  private boolean vip;
  private String remark;
  private int score;
  /**
   * The token is kept as a plain field and returned as is by getToken.
   */
  private String token;

  public final String getName() {
    return name;
  }
  
  public final void setName(String name) {
    this.name = name;
  }
  
  public final String getAccount() {
    return account;
  }
  
  public final void setAccount(String account) {
    this.account = account;
  }
  
  public final String getPhone() {
    return phone;
  }
  
  public final void setPhone(String phone) {
    this.phone = phone;
  }
  
  public final long getLastLogin() {
    return lastLogin;
  }
  
  public final void setLastLogin(long lastLogin) {
    this.lastLogin = lastLogin;
  }
  
  public final String getAddress() {
    return address;
  }
  
  public final void setAddress(String address) {
    this.address = address;
  }
  
  public final int getAge() {
    return age;
  }
  
  public final void setAge(int age) {
    this.age = age;
  }
  
  public final String getCity() {
    return city;
  }
  
  public final void setCity(String city) {
    this.city = city;
  }
  
  public final String getProvince() {
    return province;
  }
  
  public final void setProvince(String province) {
    this.province = province;
  }
  
  public final String getCountry() {
    return country;
  }
  
  public final void setCountry(String country) {
    this.country = country;
  }
  
  public final boolean isActive() {
    return active;
  }
  
  public final void setActive(boolean active) {
    this.active = active;
  }
  
  public final boolean isVerified() {
    return verified;
  }
  
  public final void setVerified(boolean verified) {
    this.verified = verified;
  }
  
  public final boolean isVip() {
    return vip;
  }
  
  public final void setVip(boolean vip) {
    this.vip = vip;
  }

  public final String getRemark() {
    return remark;
  }

  public final void setRemark(String remark) {
    this.remark = remark;
  }
  
  public final int getScore() {
    return score;
  }

  public final void setScore(int score) {
    this.score = score;
  }

  public final String getToken() {
    return token;
  }

  public final void setToken(String token) {
    this.token = token;
  }
}
