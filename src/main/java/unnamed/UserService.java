package unnamed;

public final class UserService extends DefaultNameHandler {

  /**
   * Eagerly created singleton using DefaultAuthenticator. The private constructor blocks other
   * instances.
   */
  private static final UserService instance = new UserService(new DefaultAuthenticator());

  public static UserService getInstance() {
    return instance;
  }
  
  private UserService(final AbstractMessageAuthenticator filter) {
    super(filter);
  }
  
}
