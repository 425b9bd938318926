/*
 * MySQL pool configuration that builds its driver, credentials and JDBC URL from a configuration
 * tree and keeps its stored settings in the MySQL section of the request parameters.
 */
package unnamed;

public final class MysqlPoolConfig extends ConfigurableService
{
	public MysqlPoolConfig(RequestParams requestParams)
	{
		super(requestParams);
	}

	public final void applyParams(MessageParams config)
	{
		setPoolConfig(config.getChild("connection-pool"));
		setPassword(config.getChild("database-password").getValue());
		setUser(config.getChild("database-user").getValue());
		String host = config.getChild("database-host").getValue();
		String dbName = config.getChild("database-name").getValue();
		setDriver("com.mysql.jdbc.Driver");
		setUrl("jdbc:mysql://"+ host +"/"+ dbName +"?autoReconnect=true&useUnicode=true&characterEncoding=utf-8");
		applyConfig(config);
		try{
			Object port = null;
			String[] hostParts;
			if((hostParts = host.split(":")).length > 1)
			port = Integer.parseInt(hostParts[1]);
		}catch(Exception e){}
	}

	/**
	 * Settings are read from and saved to the MySQL section of getParams().
	 */
	public final MessageParams getSettings()
	{
		return getParams().getMysql();
	}

	public final boolean saveSettings(MessageParams params)
	{
		return getParams().saveMysql(params);
	}
}
