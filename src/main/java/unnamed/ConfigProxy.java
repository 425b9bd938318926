/*
 * Reads and saves the database server settings held by the RequestParams given at construction,
 * through the DatabaseConfigService settings hooks.
 */
package unnamed;

/**
 * Connection to config service
 */
public final class ConfigProxy extends 
  DatabaseConfigService {

  public ConfigProxy(RequestParams requestParams) {
    super(requestParams);
  }

  @Override
  public final MessageParams getSettings() {
    return this.getParams().getDatabaseServer();
  }

  @Override
  public final boolean saveSettings(MessageParams settings) {
    return this.getParams().saveDatabaseServer(settings);
  }
}
