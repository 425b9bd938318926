/*
 * Subtype of Handler that adds no members of its own.
 */
package unnamed;

public interface ActionHandler extends Handler {
}
