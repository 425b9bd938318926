package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared cache map handed to every DateFormatter.
 */
public final class PageCache extends ConcurrentHashMap<String, Object> {
}
