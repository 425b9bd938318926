/*
 * ODBC-bridge variant of ConfigurableService: applyParams reads the DSN, pool, user and password
 * children from a message and fixes the driver to the JDBC-ODBC bridge, while getSettings and
 * saveSettings go through the request params' ODBC section.
 */
package unnamed;

/**
 * ODBC Bridge configuration
 * 
 */
public final class OdbcConfig extends ConfigurableService {

  public OdbcConfig(RequestParams params){
    super(params);
  }

  public final void applyParams(MessageParams input){
    String dsnName = input.getChild("dsn-name").getValue();
    setPoolConfig(input.getChild("connection-pool"));
    setPassword(input.getChild("database-password").getValue());
    setUser(input.getChild("database-user").getValue());
    setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
    // The URL is built from the DSN name, e.g. "sales" gives "JDBC:ODBC:sales;".
    setUrl("JDBC:ODBC:"+ dsnName + ";");
    applyConfig(input);
  }

  public final MessageParams getSettings(){
    return getParams().getOdbc();
  }

  public final boolean saveSettings(MessageParams input){
    return getParams().saveOdbc(input);
  }
}
