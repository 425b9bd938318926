package unnamed;

public final class MysqlPoolConfig extends ConfigurableService
{
	public MysqlPoolConfig(RequestParams requestParams)
	{
		super(requestParams);
	}

	/**
	 * Reads the connection-pool, database-password, database-user, database-host and database-name
	 * elements.
	 */
	public final void configureDatabase(MessageParams config)
	{
		setPoolSize(config.getElement("connection-pool"));
		setPassword(config.getElement("database-password").getValue());
		setUser(config.getElement("database-user").getValue());
		String host = config.getElement("database-host").getValue();
		String dbName = config.getElement("database-name").getValue();
		setDriver("com.mysql.jdbc.Driver");
		// A host given as host:port goes into the URL unchanged. Every connection asks for
		// auto-reconnect and UTF-8.
		setUrl("jdbc:mysql://"+ host +"/"+ dbName +"?autoReconnect=true&useUnicode=true&characterEncoding=utf-8");
		applyParams(config);
		try{
			Object port = null;
			String[] hostParts;
			if((hostParts = host.split(":")).length > 1)
			port = Integer.parseInt(hostParts[1]);
		}catch(Exception e){}
	}

	public final MessageParams getConnectionPool()
	{
		return getParams().getSecond();
	}

	public final boolean checkConnection(MessageParams params)
	{
		return getParams().isThirdValid(params);
	}
}
