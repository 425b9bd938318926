// A plain stand-in for Red5's org.red5.server.api.IScope, written for this project.
package org.red5.server.api;

/**
 * A scope of the media-server host: gives its context.
 */
public interface IScope {
	IContext getContext();
}
