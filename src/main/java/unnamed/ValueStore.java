/*
 * Wraps an unsynchronized HashMap of Handler values keyed by string; put replaces any value under
 * the same key, and get returns null for a missing key.
 */
package unnamed;

import java.util.HashMap;

/**
 * A hash map store.
 *
 */
public final class ValueStore {
  private HashMap values;

  public ValueStore(){
    values = new HashMap();
  }
  
  public final void put(String key, Handler value) {
    this.values.put(key, value); 
  }
  
  public final Handler get(String key) {
    return (Handler)this.values.get(key);
  }
  
}
