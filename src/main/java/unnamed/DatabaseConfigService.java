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

	public final void loadSettings(MessageParams params) {
		// User and password are optional; jdbc-driver and jdbc-url must be present or getValue
		// throws. All setters run before applyConfig.
		setPoolConfig(params.getOptional("connection-pool"));

		if (params.getOptional("database-user") != null)
			setUser(params.getOptional("database-user").getValue());

		if (params.getOptional("database-password") != null)
			setPassword(params.getOptional("database-password").getValue());

		setDriver(params.getOptional("jdbc-driver").getValue());
		setUrl(params.getOptional("jdbc-url").getValue());
		applyConfig(params);
	}

	public MessageParams getSettings() {
		return getStore().load();
	}

	public boolean saveSettings(MessageParams params) {
		return getStore().save(params);
	}

}
