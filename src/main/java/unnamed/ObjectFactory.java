package unnamed;

/**
 * Factory for {@link Group} objects.
 */
public final class ObjectFactory {
  
  /**
   * Every call returns a new Group. Nothing is cached.
   */
  public static Group create(String id, String groupName) {
    return new Group(id, groupName);
  }
}
