package unnamed;

/**
 * ODBC Bridge configuration
 * 
 */
public final class OdbcConfig extends DatabaseConfig {

  public OdbcConfig(RequestParams params){
    super(params);
  }

  /**
   * The driver class is fixed, and the URL is built from the DSN name. For example, dsn "sales"
   * gives "JDBC:ODBC:sales;".
   */
  public final void loadParams(MessageParams input){
    String dsnName = input.findChild("dsn-name").getValue();
    setConnectionPool(input.findChild("connection-pool"));
    setPassword(input.findChild("database-password").getValue());
    setUser(input.findChild("database-user").getValue());
    setDriverClass("sun.jdbc.odbc.JdbcOdbcDriver");
    setDriverUrl("JDBC:ODBC:"+ dsnName + ";");
    loadPoolSettings(input);
  }

  public final MessageParams getParams(){
    return getRequestParams().exportParams();
  }

  public final boolean saveParams(MessageParams input){
    return getRequestParams().importParams(input);
  }
}
