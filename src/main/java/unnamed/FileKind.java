package unnamed;

/**
 * Kind argument of PatternFileFilter; it carries nothing.
 */
public final class FileKind {
}
