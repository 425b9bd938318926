/*
 * Configures and checks a Proxool-backed JDBC connection pool from a ConfigurableService. initPool
 * must run first: it turns the config into "jdbc-0"-prefixed Proxool properties, registers the
 * Proxool driver and tests a connection. getConnection then asks DriverManager for the pool by its
 * alias, and shutdown removes the pool registered under that same alias, so the alias ties all
 * three calls together.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;

/**
 * Represents a pool of database connections 
 *
 */
public class DatabasePool {
  private static final Logger logger = Logger.getLogger(DatabasePool.class);

  protected ConfigurableService config;

  public DatabasePool(ConfigurableService config) {
    this.config = config;
  }

  /**
   * Returns true only if a test connection succeeds and, when p_test_query is set, a lookup on the
   * configured user table and username field also runs; errors are logged, not thrown.
   */
  public final boolean initPool(boolean p_test_query) {
    boolean isValid = false;
    DataProvider p_manager = null;
    try {
      Properties properties = new Properties();
      String alias = config.getAlias();
      properties.put(key("alias"), alias);	
      properties.put(key("driver-class"), config.getDriverClass());
      properties.put(key("driver-url"), config.getDriverUrl());
      // User and password are added only when non-empty, and they use the plain "jdbc-0." prefix
      // rather than the proxool prefix that key() adds.
      String v = config.getUser();
      if(v.length() > 0)
        properties.put("jdbc-0.user", v);
      v = config.getPassword();
      if(v.length() > 0){
        properties.put("jdbc-0.password", v);
      }			
      properties.put(key("house-keeping-sleep-time"), String.valueOf(config.getHouseKeepingSleepTime()));
      properties.put(key("house-keeping-test-sql"), config.getHouseKeepingTestSql());
      properties.put(key("maximum-connection-count"), String.valueOf(config.getMaximumConnectionCount()));
      properties.put(key("minimum-connection-count"), String.valueOf(config.getMinimumConnectionCount()));
      properties.put(key("maximum-connection-lifetime"), String.valueOf(config.getMaximumConnectionLifetime()));
      properties.put(key("simultaneous-build-throttle"), String.valueOf(config.getSimultaneousBuildThrottle()));
      properties.put(key("recently-started-threshold"), String.valueOf(config.getRecentlyStartedThreshold()));
      properties.put(key("overload-without-refusal-lifetime"), String.valueOf(config.getOverloadWithoutRefusalLifetime()));
      properties.put(key("maximum-active-time"), String.valueOf(config.getMaximumActiveTime()));
      properties.put(key("verbose"), String.valueOf(config.getVerbose()));
      properties.put(key("trace"), String.valueOf(config.getTrace()));
      properties.put(key("fatal-sql-exception"), config.getFatalSqlException());
      properties.put(key("prototype-count"), String.valueOf(config.getPrototypeCount()));
      // Registers the pool described by these properties with Proxool; any configuration error is
      // caught below and makes the result false.
      PropertyConfigurator.configure(properties); 
      Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
      p_manager = new DataProvider(this);
      // The probe DataProvider is closed in finally, so its connection is released even when
      // testConnection throws.
      isValid = p_manager.testConnection();
    } catch (Exception ex) {
      LogHub.getInstance().log(new LogEvent(new LogSource(logger), config.getDriverUrl() + " connection error : " + ex, 2));
      isValid = false;
    } finally {
      if (p_manager != null)
        p_manager.close();
    }

    // The schema check runs only after the pool itself proved usable; a failed pool test returns
    // false without touching the user table.
    if (isValid && p_test_query){
      DataProvider dp = new DataProvider(this);
      try {
        // Check the specified table and field could be found in the database
        StringBuffer sql = new StringBuffer();
        sql.append("select ");
        sql.append(config.getUsernameField());
        sql.append(" from ");
        sql.append(config.getUserTable());
        sql.append(" where ");
        sql.append(config.getUsernameField());
        sql.append("=?");
        dp.prepare(sql.toString());
        // Binds a fixed value: the query only has to parse and execute against the configured
        // table and column, and its rows are never read.
        dp.setString(1, "test");
        dp.executeQuery();
        // Returning inside try still runs the finally block, so dp is closed on both the success
        // and the failure path.
        return true;
      }catch (Exception e) {
        LogHub.getInstance().log(new LogEvent(new LogSource(logger), "You database setting error , please check your user-table, username-field, password-field :" + e, 2));
        return false;
      } finally {
        dp.close();
      }
    }
    return isValid;
  }

  /**
   * Builds Proxool property names, e.g. key("alias") gives "jdbc-0.proxool.alias".
   */
  private String key(String n){
    return "jdbc-0.proxool." + n;
  }


  /**
   * Returns a database connection
   * @return database connection
   */
  public Connection getConnection() throws SQLException {
    // Proxool's driver resolves "proxool.<alias>" URLs to a registered pool, so the alias must
    // match the one registered in initPool.
    return DriverManager.getConnection("proxool." + config.getAlias());
  }

  /**
   * Shutdown database connection 
   */
  public final void shutdown() {
    // A null config skips removal; any failure while removing the pool is logged, not rethrown.
    if (config != null) {
      try {
        ProxoolFacade.removeConnectionPool(config.getAlias());
      }catch (Exception ex) {
        LogHub.getInstance().log(new LogEvent(new LogSource(logger), "Shutdown dbpool " + config.getAlias() + " error: " + ex, 2));
      }
    }
  }

  public final ConfigurableService getConfig() {
    return this.config;
  }

}
