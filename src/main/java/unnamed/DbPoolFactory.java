/*
 * Chooses a database pool implementation from the runtime class of the configuration object.
 * OracleDataSource configurations get a ServerSessionWrapper and the other listed types a
 * DatabasePool.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

public class DbPoolFactory
{
	private static final Logger LOG = Logger.getLogger(DbPoolFactory.class);

	public static DatabasePool createPool(ConfigurableService config)
	{
		if(config instanceof MysqlPoolConfig)
		{
			return new DatabasePool(config);
		}else if(config instanceof OracleDataSource)
		{
			return new ServerSessionWrapper(config);
		}else if(config instanceof OdbcConfig)
		{
			return new DatabasePool(config);
		}else if(config instanceof ConfigurableService)
		{
			return new DatabasePool(config);
		}else if(config instanceof ConfigProxy)
		{
			return new DatabasePool(config);
		}else if(config instanceof DatabaseConfigService)
		{
			return new DatabasePool(config);
		}else
		{
			// A null config matches no instanceof test, so it reaches this branch: the error is
			// logged at level 2 and callers receive null.
			LogHub.getInstance().log(new LogEvent(new LogSource(LOG),"DB pool configuration error",2)); 
			return null;
		}
	}
}
