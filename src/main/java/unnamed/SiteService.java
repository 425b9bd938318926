/*
 * Eagerly created singleton of a DefaultNameHandler built with an InitMessageFilter; the private
 * constructor leaves getInstance as the only way to reach it.
 */
package unnamed;

public final class SiteService extends DefaultNameHandler {
  private static final SiteService instance = new SiteService(new InitMessageFilter());
  
  public static SiteService getInstance() {
    return instance;
  }
  
  private SiteService(final AbstractMessageAuthenticator filter){
    super(filter);
  }
}
