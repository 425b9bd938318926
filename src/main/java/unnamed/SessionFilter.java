package unnamed;

import org.apache.log4j.Logger;

/**
 * May admit a message of a connection without a session, by creating the session.
 */
public interface SessionFilter {

	boolean check(Connection c, MessageParams m, Logger log);
}
