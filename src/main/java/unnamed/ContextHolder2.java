package unnamed;

public abstract class ContextHolder2 extends ParamTranslator {

  /**
   * Set once in the constructor and never replaced.
   */
  private final BaseAccessControl context;

  public ContextHolder2(BaseAccessControl context){
    this.context = context;
  }

  public final BaseAccessControl getContext(){
    return context;
  }
}
