/*
 * Holds the state of one client connection: login flag, owning site and group, connection kind, IP
 * and location, activity timestamps, tags and a message sequence counter. Timestamps and the
 * sequence sit in AtomicLong, so they can be read and bumped without locking, while the other
 * fields are plain. Outgoing messages go through sendIfConnected, which needs setContext to have
 * attached a Connection before it is called. onClose is left to subclasses.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 客户端连线状态。
 */
public abstract class ClientSession {

    private boolean                loggedIn         = false;
    private Connection       context          = null;
    private AtomicLong             lastPing         = new AtomicLong(0);
    private AtomicLong             lastActive       = new AtomicLong(0);
    /*--- 建立时间 */
    private AtomicLong             createdAt        = new AtomicLong(0);
    /**
     * The location stays "Unknown" until setLocation runs, and Site.getCountryList reports this
     * value.
     */
    private String                 location         = "Unknown";
    /**
     * Starts empty. Site.getIpList removes duplicates by this value, so all sessions with an unset
     * IP collapse into one empty entry.
     */
    private String                 ip               = "";
    private String                 remoteId         = null;
    private AtomicLong             sequence         = new AtomicLong(0);
    private long                   closedAt         = 0;
    /**
     * Handed out by getLockObject for callers that synchronize on this session; nothing in this
     * class locks on it.
     */
    private final Object           lockObject       = new Object();
    /*--- 所属站点 */
    private Site                   site             = null;
    /*--- 标签 */
    private java.util.List         tags             = new ArrayList();
    private final Group            server;
    private final int              kind;

    /**
     * @param connectPath
     *            连线路径
     * @param kind
     *            连线方式值
     * @param source
     *            所属群组
     */
    public ClientSession(String connectPath, int kind, Group source) {
        // One clock read feeds both lastActive and createdAt, so a new session starts with the two
        // equal.
        long nowTime = System.currentTimeMillis();
        this.remoteId = connectPath;
        this.kind = kind;

        this.server = source;

        this.setLastActive(nowTime);
        this.createdAt.set(nowTime);
    }

    public final Site getSite() {
        return this.site;
    }

    public final void setSite(Site site) {
        this.site = site;
    }

    public final void setLastActive(long time) {
        this.lastActive.set(time);
    }

    public final long getLastActive() {
        return this.lastActive.get();
    }

    public final void setLastPing(long time) {
        this.lastPing.set(time);
    }

    public final Connection getContext() {
        return this.context;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final String getLocation() {
        return this.location;
    }

    public final String getIp() {
        return this.ip;
    }

    public final void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public final boolean isLoggedIn() {
        return this.loggedIn;
    }

    public final String getRemoteId() {
        return this.remoteId;
    }

    public final void setContext(Connection context) {
        this.context = context;
    }

    /** 递增并传回序号。 */
    public final long nextSequence() {
        // The counter is incremented before it is read, so the first call returns 1, later calls
        // return 2, 3 and so on, and each value is handed out once even across threads.
        return this.sequence.incrementAndGet();
    }

    /** 检查是否有指定之标签。 */
    public final boolean hasTag(String tag) {
        return this.tags.contains(tag);
    }

    /** 标签总数。 */
    public final int getTagCount() {
        return this.tags.size();
    }

    /** 清理所有标签。 */
    public final void clearTags() {
        this.tags.clear();
    }

    /**
     * 新增标签。
     */
    public final void addTag(String tag) {
        this.tags.add(tag);
    }

    public final Object getLockObject() {
        return this.lockObject;
    }

    public final Group getServer() {
        return this.server;
    }

    public final int getKind() {
        return this.kind;
    }

    public abstract void onClose(boolean flushPending);

    /** 连线存在时送出讯息, 传回是否已送出。 */
    public final boolean sendIfConnected(MessageParams params) {
        boolean connected = false;
        // Returns false without sending when the connection reports it is down; context must
        // already have been set through setContext.
        if (this.context.isConnected()) {
            this.context.send(params);
            connected = true;
        }

        return connected;
    }
}
