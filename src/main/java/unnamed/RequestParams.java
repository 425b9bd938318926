package unnamed;

/**
 * 六组数据库设定(database-server, mysql, oracle, common, auth-url, odbc)的取得与保存。
 */
public interface RequestParams {

    /**
     * Each getter has a matching save, which puts the element in place of the stored one and is false
     * only when it could not.
     */
    public MessageParams getDatabaseServer();

    public MessageParams getMysql();

    public MessageParams getOracle();

    public MessageParams getCommon();

    public MessageParams getAuthUrl();

    public MessageParams getOdbc();

    public boolean saveDatabaseServer(MessageParams settings);

    public boolean saveOracle(MessageParams settings);

    public boolean saveCommon(MessageParams settings);

    public boolean saveAuthUrl(MessageParams settings);

    public boolean saveMysql(MessageParams settings);

    public boolean saveOdbc(MessageParams settings);
}
