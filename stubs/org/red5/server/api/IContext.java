// A plain stand-in for Red5's org.red5.server.api.IContext, written for this project.
package org.red5.server.api;

/**
 * The context of a scope: looks up services by bean name.
 */
public interface IContext {
	Object lookupService(String name);
}
