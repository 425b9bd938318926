package unnamed;

/**
 * A service that a host resolves by bean name and then names.
 */
public interface NamedService {
	void setName(String name);
}
