/*
 * Abstract message action that carries a settable ValueStore of attributes; subclasses implement
 * handle, which returns a boolean for a connection's message.
 */
package unnamed;

public abstract class AttributedAction {
  private ValueStore attributes;

  public final ValueStore getAttributes() {
    return attributes; 
  }
  
  public final void setAttributes(ValueStore attributes){
    this.attributes = attributes;
  }
  
  public abstract boolean handle(Connection source, Object message);
}
