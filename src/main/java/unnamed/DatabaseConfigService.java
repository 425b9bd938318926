/*
 * Applies database settings from a parameter tree to the inherited configuration, and reads or
 * saves the shared common settings through the request params.
 */
package unnamed;

public class DatabaseConfigService extends ConfigurableService {

	/**
	 * Constructor
	 * 
	 * @param params
	 *            request params
	 */
	public DatabaseConfigService(RequestParams params) {
		super(params);
	}

	/**
	 * User and password are optional children, but jdbc-driver and jdbc-url are read without a
	 * null check, so they must be present before applyConfig runs.
	 */
	public final void applyParams(MessageParams params) {
		setPoolConfig(params.getChild("connection-pool"));

		if (params.getChild("database-user") != null)
			setUser(params.getChild("database-user").getValue());

		if (params.getChild("database-password") != null)
			setPassword(params.getChild("database-password").getValue());

		setDriver(params.getChild("jdbc-driver").getValue());
		setUrl(params.getChild("jdbc-url").getValue());
		applyConfig(params);
	}

	public MessageParams getSettings() {
		return getParams().getCommon();
	}

	public boolean saveSettings(MessageParams params) {
		return getParams().saveCommon(params);
	}

}
