package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.topcmm.core.http.PathParser;

/**
 * Dispatches by the message name (XML element name, or the normalized HTTP path) through the name table.
 */
public final class NameDispatcher extends AttributedAction {

	@Override
	public final boolean handle(Connection c, Object m) {
		String key;
		if (m instanceof HttpRequest) {
			key = new PathParser(((HttpRequest) m).getRequestUri().getPath()).normalize();
		} else {
			key = ((MessageParams) m).getName();
		}
		Handler handler;
		// An unknown name returns false, so the chain falls back to its unknown-service handler.
		if ((handler = getAttributes().get(key)) == null) {
			return false;
		}
		handler.handle(c, m);
		return true;
	}
}
