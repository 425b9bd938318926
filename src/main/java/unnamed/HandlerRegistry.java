/*
 * Keeps PredefinedFriend handlers in a concurrent map keyed by packet kind, next to an enabled
 * flag that register and the lookups here do not consult.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handler registry.
 *
 */
public final class HandlerRegistry {

  private boolean enabled = false;
  private ConcurrentHashMap handlers = new ConcurrentHashMap();

  public final boolean isEnabled() { return enabled; }

  public final void setEnabled(boolean enabled) { this.enabled = enabled; }

  /**
   * Kinds are lower-cased both here and in isRegistered, so "MSG" and "msg" share one slot;
   * registering an existing kind replaces its handler.
   */
  public final void register(final String packetKind, final PredefinedFriend handler) {
    handlers.put(packetKind.toLowerCase(), handler);
  }

  public final void clear() { handlers.clear(); }

  /**
   * Iterates the live values of the concurrent map, so registrations or clears during iteration do
   * not throw.
   */
  public final Iterator handlerIterator() { return handlers.values().iterator(); }

  public final boolean isRegistered(String kind) { return handlers.containsKey(kind.toLowerCase()); }
}
