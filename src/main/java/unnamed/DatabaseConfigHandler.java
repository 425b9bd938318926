/*
 * Applies a database and group configuration request and replies with a clone of it whose "r" is
 * "0" on success or "1" on any failure. testConnection keeps or replaces the server-wide database
 * pool, lookupSession then finds or reloads the named group, and applyConfig updates that group's
 * admins, integrated-user settings and own data source. testConnection and applyConfig return 0
 * for changed, 1 for already matching and 2 for failure, catching their own exceptions;
 * compareNodes decides what already matches.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.topcmm.jchat.ChatApp;

public final class DatabaseConfigHandler implements Handler {
    private static final DatabaseConfigHandler INSTANCE = new DatabaseConfigHandler();

    public static DatabaseConfigHandler getInstance() {
        return INSTANCE;
    }

    private DatabaseConfigHandler() {
    }

    @SuppressWarnings("unchecked")
    public final void handle(Connection con, Object obj) {
        // Removes the registry entry that ServerHandler.onOpened added for this connection.
        ConnectionRegistry.connections.remove(con);
        MessageParams p = null;
        MessageParams r = ((p = (MessageParams)obj)).clone();
        int result = 1;

        try {
            String s = p.get("gn").getValue();
            // Only 0 (new pool installed) and 1 (pool already matches) go on.
            int testCase = testConnection(p);

            if (testCase != 2) {
                Group session = null;

                // A 1 from applyConfig, meaning nothing changed, also counts as success, and the
                // loaded server config is attached to the reply.
                if ((session = lookupSession(testCase, s)) != null && applyConfig(session, p) != 2) {
                    r.addChild(ChatApp.getConfigProvider().load(true));
                    result = 0;
                }
            }
        }
        catch (Exception e) {
            result = 1;
        }

        r.put("r", String.valueOf(result));
        con.send(r);
    }

    /**
     * Returns 1 without changes when the current pool's settings match GDB's first child.
     * Otherwise it starts a pool for mode "m" and swaps it in, returning 0, or shuts the new pool
     * down and returns 2 if it fails to start or to save its settings.
     */
    private int testConnection(MessageParams mp) {
        int result = 2;

        try {
            MessageParams dc = mp.getChild("GDB");
            String dbmode = dc.get("m").getValue();
            MessageParams conf = (MessageParams)dc.getChildren().get(0);
            
            if (ChatApp.getDatabase() != null && compareNodes(conf, ChatApp.getDatabase().getConfig().getSettings(), true))
            	result = 1;
            else {
                ConfigurableService config = null;

                config = ChatServer.createDatabaseAdapter(dbmode);

                config.applyParams(conf);

                final DatabasePool dbPool = DbPoolFactory.createPool( config );

                if (dbPool.initPool(false) && config.saveSettings(conf)) {
                    final DatabasePool dp = ChatApp.getDatabase();
                    DatabaseContext gdba = null;
                    (gdba = new DatabaseContext( dbPool )).open();

                    // The old pool reaches attach only in runtime modes 5 and 1, and always before
                    // its shutdown.
                    if (dp != null) {
                        if (ChatApp.getRuntime().getState().getMode() == 5
                        	|| ChatApp.getRuntime().getState().getMode() == 1 )
                            gdba.attach( dp );

                        dp.shutdown();
                    }

                    ChatApp.setDatabase( dbPool );
                    ChatApp.getGroupStore().setContext( gdba );

                    // mp now names the loaded server config, not the request; it is saved with
                    // database-server Off and Global/database-mode set to the new mode.
                    MessageParams gp = null;
                    (gp = (mp = ChatApp.getConfigProvider().load(true)).getChild("database-server")).put("enable", "Off");
                    (gp = (gp = mp.getChild("Global")).getChild("database-mode")).setValue(dbmode);
                    ChatApp.getConfigProvider().save(mp);
                    ChatServer.loadDatabaseConfig();
                    ChatServer.initAgents();
                    ChatServer.applySettings();
                    // All groups stop here, which is why lookupSession must recreate and load the
                    // group after a 0.
                    ChatApp.getGroupManager().stopAll();
                    result = 0;
                }
                else
                    dbPool.shutdown();
            }
        }
        catch (Exception e) {
            result = 2;
        }

        return result;
    }

    /**
     * For 1 the group kept running on the unchanged pool and is taken from the manager. Otherwise
     * it is created from the group store and loaded, giving null if loading fails or throws.
     */
    private static Group lookupSession(int testCase, String groupName) {
    	Group dbs = null;
    	
        try {
            if (testCase == 1)
                dbs = ChatApp.getGroupManager().getGroup(groupName);
            else if (!ChatApp.getGroupManager().loadGroup(dbs = ChatApp.getGroupStore().createGroup(groupName)))
                dbs = null;
        }
        catch (Exception ex) {
            dbs = null;
        }

        return dbs;
    }

    /**
     * Returns 0/1/2 for the group's own data source, chosen by ITGDB's "m". needsUpdate separately
     * becomes 1 when Flash is off, an admin is new or has a changed password, no admins are sent
     * while the group has users, or the integrated-user settings differ. Example: an unchanged
     * type gives result 1, yet one changed admin password still forces the rewrite below.
     */
    private int applyConfig(Group session, MessageParams mp) {
    	int result = 2;
    	
        try {
            int needsUpdate = session.getFlashSettings().isEnabled() ? 0 : 1;
            ArrayList<UserEntry> upl = new ArrayList<UserEntry>();
            MessageParams im = null;
            MessageParams um = null;

            if (((im = mp.getChild("ADMIN")).getChildren()).size() > 0) {
                Iterator<MessageParams> ip = ((List<MessageParams>)im.getChildren()).iterator();

                while (ip.hasNext()) {
                    um = ip.next();
                    String username = um.get("n").getValue();
                    String keyword = um.get("pwd").getValue();
                    boolean isMd5 = um.get("md5").getValue().equalsIgnoreCase("1");
                    UserEntry user = null;

                    if ((user = session.findUser(username)) == null)                                        needsUpdate = 1;
                    else if (!user.getPassword().equals(keyword))                                           needsUpdate = 1;

                    upl.add(new UserEntry(username, keyword, isMd5));
                }
            }
            else if (session.getUserCount() > 0)
                needsUpdate = 1;

            boolean integratedEnabled = (im = mp.getChild("ITUD")).get("eab").getValue().equalsIgnoreCase("1");
            String charset = im.get("cs").getValue();
            String url = im.get("url").getValue();

            if (session.getIntegratedSettings().isEnabled() != integratedEnabled
            		|| !session.getIntegratedSettings().getAuthUrl().equalsIgnoreCase(url)
            		|| !session.getIntegratedSettings().getCharset().equalsIgnoreCase(charset))
                needsUpdate = 1;

            int dbType = Integer.parseInt((im = mp.getChild("ITGDB")).get("m").getValue());
            DatabasePool dp = null;

            if (dbType == 0) {
                if (session.getDbType() == dbType)
                    result = 1;
                else
                    result = 0;
            }
            else if (dbType == 4) {
                um = (MessageParams) im.getChildren().get(0);
                String authCharset = um.get("charset").getValue();
                String data = um.getValue().trim();

                if (session.getDbType() == dbType && session.getAuthCharset().equalsIgnoreCase(authCharset) && session.getAuthUrl().equalsIgnoreCase(data))
                    result = 1;

            	else {
                    // Validates the charset name; an unknown or illegal one throws before the
                    // group is changed, and the catch returns 2.
                    Charset.forName(authCharset);
                    session.setAuthUrl(data);
                    session.setAuthCharset(authCharset);
                    result = 0;
                }
                
            }
            else {
                um = (MessageParams) im.getChildren().get(0);

                if (session.getDataManager().getPool() != null && compareNodes(um, session.getDataManager().getPool().getConfig().getSettings(), true))
                	result = 1;
                else {
                    ConfigurableService ca = null;

                    // Types 1, 2, 3 and 5 pick a config class; any other leaves ca null, so the
                    // next call throws and the method returns 2.
                    if (dbType == 1)
                        ca = new MysqlPoolConfig(session.getDataManager());
                    else if (dbType == 2)
                        ca = new OracleDataSource(session.getDataManager());
                    else if (dbType == 3)
                        ca = new DatabaseConfigService(session.getDataManager());
                    else if (dbType == 5)
                        ca = new OdbcConfig(session.getDataManager());

                    // The name is the group name, a dash and a random UUID, so each attempt's pool
                    // is named apart from the running one.
                    ca.setPoolName(new StringBuilder(String.valueOf(session.getName())).append("-").append(UUID.randomUUID().toString()).toString());

                    ca.applyParams(um);

                    dp = DbPoolFactory.createPool( ca );

                    // The old pool is shut down only once the new one has started and its settings
                    // are saved; otherwise the new pool is discarded.
                    if (dp.initPool(true) && ca.saveSettings(um)) {
                    	DatabasePool oldPool = null;
                    	
                        if ((oldPool = session.getDataManager().getPool()) != null)
                            oldPool.shutdown();

                        session.getDataManager().setPool( dp );
                        result = 0;
                    }
                    else
                        dp.shutdown();
                }
            }

            // && binds tighter than ||, so the stored config is rewritten when the data source
            // changed, or when it matched but other settings differ; a 2 never rewrites.
            if (result == 0 || needsUpdate != 0 && result != 2) {
                synchronized (session.getLock()) {
                    session.setDatabaseType(dbType);
                    // Admins are rebuilt from the request list, and each admin name is removed
                    // from the ordinary users.
                    session.clearAdmins();
                    session.resetCache();
                    MessageParams sm = null;
                    MessageParams sc = (sm = session.getConfigStore().load(true)).getChild("Users");
                    sc.removeChild("admin");
                    MessageParams un = new MessageParams("admin");
                    Iterator<UserEntry> iup = upl.iterator();

                    while (iup.hasNext()) {
                        UserEntry up = iup.next();
                        MessageParams userNode = new MessageParams("user");

                        userNode.put("name", up.getName());
                        userNode.put("passwd", up.getPassword());
                        userNode.put("md5", up.isMd5() ? "On" : "Off");
                        un.addChild(userNode);
                        session.addAdmin(up);
                        session.removeUser(up.getName());
                    }

                    sc.addChild(un);
                    (im = sm.getChild("integrated-user-data")).put("enable", integratedEnabled ? "On" : "Off");
                    im.put("charset", charset);
                    im.put("url", url);
                    im.put("liveUpdate", "Off");
                    session.getIntegratedSettings().setEnabled(integratedEnabled);
                    session.getIntegratedSettings().setCharset(charset);
                    session.getIntegratedSettings().setAuthUrl(url);
                    session.getIntegratedSettings().setVerified(false);
                    (im = sm.getChild("integrated-other-database")).setValue(((String)ChatApp.dbModeNames.get(String.valueOf(dbType))).toString());

                    if (dbType == 4) {
                        (im = sm.getChild("auth-url")).put("charset", session.getAuthCharset());
                        im.setValue(session.getAuthUrl());
                    }

                    // Flash is forced on, so next time the Flash check alone no longer sets
                    // needsUpdate.
                    session.getFlashSettings().setEnabled(true);
                    FlashSettings fs = session.getFlashSettings();
                    um = (im = sm.getChild("flashchat"));

                    // Without a flashchat node only the in-memory Flash setting changes.
                    if (um != null) {
                        im.put("enable", fs.isEnabled() ? "On" : "Off");
                        im.put("clientURL", String.valueOf(fs.getUrl()));
                    }

                    session.getConfigStore().save(session.getConfigStore().load(true));
                }

                GroupManager.restoreState(session);
            }
        }
        catch (Exception e) {
            result = 2;
        }

        return result;
    }

    /**
     * Checks that given is contained in stored, ignoring case: the values are equal, each given
     * parameter is present in stored with an equal value, and each child matches the same-named
     * stored child recursively. Extras in stored are ignored, and any exception gives false.
     * Example: given "MySQL" with port=3306 matches stored "mysql" with port=3306 and user=x.
     */
    private boolean compareNodes(MessageParams given, MessageParams stored, boolean equal) {
        try {
            if (equal)
                equal = given.getValue().equalsIgnoreCase(stored.getValue());

            if (equal) {
                Iterator<MessageParam> iam = given.getParams().iterator();

                while (iam.hasNext()) {
                    MessageParam am = iam.next();
                    MessageParam ac = null;

                    if ((ac = stored.get(am.getName())) == null) {
                        equal = false;
                        break;
                    }
                    if (!am.getValue().equalsIgnoreCase(ac.getValue())) {
                        equal = false;
                        break;
                    }
                }

            }

            if (equal) {
                Iterator<MessageParams> icm = given.getChildren().iterator();

                while (icm.hasNext()) {
                    MessageParams child = icm.next();
                    MessageParams storedChild = null;

                    // Once equal is false, every later recursive call returns false at once, so a
                    // later child cannot undo a mismatch.
                    if ((storedChild = stored.getChild(child.getName())) == null)
                        equal = false;
                    else
                        equal = compareNodes(child, storedChild, equal);
                }

                return equal;
            }
        }
        catch (Exception e1) {
            equal = false;
        }

        return equal;
    }
}
