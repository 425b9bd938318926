package unnamed;

/**
 * Oracle data source configured from the "thin" or "oci" settings of a configuration node.
 */
public final class OracleDataSource extends ConfigurableService {

	public OracleDataSource(RequestParams params) {
		
		super(params);
	}

	/**
	 * Modifies the database connection through configuration parameters.
	 * The jdbc url is constructed from the configuration parameters.
	 */
	public final void applyParams(final MessageParams config) {
		
		String connUrl = "";
		final String mode = config.get("mode").getValue();
		setPoolConfig(config.getChild("connection-pool"));
		MessageParams curr = config;
		setPassword(curr.getChild("database-password").getValue());
		setUser(curr.getChild("database-user").getValue());
		setDriver("oracle.jdbc.driver.OracleDriver");

		// Mode is compared ignoring case. A mode other than thin or oci leaves the URL unset
		// beyond its initial value.
		if ( mode.equalsIgnoreCase("thin") ) {
			
			curr = curr.getChild("thin");
			final String dbHost = curr.getChild("database-host").getValue();
			final String dbPort = curr.getChild("database-port").getValue();
			final String dbSid = curr.getChild("database-sid").getValue();
			// Example: host db1, port 1521 and sid ORCL give jdbc:oracle:thin:@db1:1521:ORCL.
			connUrl = "jdbc:oracle:thin:@"+ dbHost +":"+ dbPort +":"+ dbSid;
		} else if ( mode.equalsIgnoreCase("oci") ) {
			
			curr = curr.getChild("oci");
			final String dbServiceName = curr.getChild("service-name").getValue();
			connUrl = "jdbc:oracle:oci8:@"+ dbServiceName;
		}
		setUrl(connUrl);
		applyConfig(config);
	}

	public final MessageParams getSettings() {
		
		return getParams().getOracle();
	}

	public final boolean saveSettings(final MessageParams config) {
		
		return getParams().saveOracle(config);
	}
}
