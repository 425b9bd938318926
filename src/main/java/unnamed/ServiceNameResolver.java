package unnamed;

import org.red5.server.api.IScope;
import org.red5.server.service.IServiceResolver;

/**
 * Resolves service names of the form "bean.name": the part before the first dot is looked up
 * in the scope's context, the rest is given to the service as its name.
 * Only services implementing NamedService are returned; otherwise null.
 */
public final class ServiceNameResolver implements IServiceResolver {

	/**
	 * Resolve a service given its name, which will be the bean name in the context.
	 */
	public final Object resolveService(IScope scope, String serviceName) {
		
		String name = "";
		Object service = null;
		try {
			// Only the first dot splits: "a.b.c" looks up bean "a" and names it "b.c". Without a
			// dot, the name keeps its initial value.
			int dot = serviceName.indexOf('.');
			if (dot != -1) {
				name = serviceName.substring(dot + 1);
				serviceName = serviceName.substring(0, dot);
			}
			service = scope.getContext().lookupService(serviceName);
			// if this service implements the NamedService then lets set its name
			if (service instanceof NamedService) {
				NamedService rns = (NamedService) service;
				rns.setName(name);
			} else {
				// A service that cannot take a name is treated as not found.
				service = null;
			}
			
		} catch (Exception e) {
			// Any failure, including a null service name, also yields null.
			return null;
		}
		
		if (service != null) {
		
			return service;
		} else {
		
			return null;
		}
	}
}
