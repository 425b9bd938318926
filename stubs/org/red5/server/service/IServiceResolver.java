// A plain stand-in for Red5's org.red5.server.service.IServiceResolver, written for this project.
package org.red5.server.service;

import org.red5.server.api.IScope;

/**
 * Resolves a service name to a service object of a scope.
 */
public interface IServiceResolver {
	Object resolveService(IScope scope, String name);
}
