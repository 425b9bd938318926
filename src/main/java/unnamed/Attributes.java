package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named values: one map per user and one shared by the whole application.
 */
public final class Attributes extends ConcurrentHashMap<String, Object> {
}
