/*
 * Gives a ParamTranslator subclass one access-control object, fixed at construction and read
 * through a final getter.
 */
package unnamed;

public abstract class AccessControlledTranslator extends ParamTranslator {

  private final BaseAccessControl accessControl;

  public AccessControlledTranslator(BaseAccessControl accessControl){
    this.accessControl = accessControl;
  }

  public final BaseAccessControl getAccessControl(){
    return accessControl;
  }
}
