package unnamed;

/**
 * Marker type of an access-control object.
 */
public interface AccessPolicy {
}
