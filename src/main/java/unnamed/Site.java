/*
 * Holds the account state of one site inside a Group: name and group key, verification, client
 * profile, status, offline records, history and pending history, and the logged-in client
 * sessions. connect loads the profile, member entries and pending history from the group's data
 * manager before handing the request on. While sessions are attached, fillStatusRequest and the
 * push methods build status messages and send them out. Once the last session is gone, reset saves
 * what is held, unregisters the name and blanks the object. Sites sort by createdAt.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.topcmm.jchat.ChatApp;

/** 站点资料 */
public final class Site implements Comparable {

    /*--- 站点名称 */
    private String                name;
    /*--- 群组密钥 */
    private String                groupKey;
    /*--- 是否已验证 */
    private boolean               verified            = false;
    /*--- 客户端设定, 以 cp 栏位送出 */
    private String                clientProfile       = "";
    /*--- 以 wbcm 栏位送出 */
    private boolean               wbcm                = false;
    /**
     * The user profile. connect replaces it with the one the data manager opens, and reset swaps
     * in a fresh one after saveAccount.
     */
    private UserProfile           sessionFlow;
    /**
     * Holds the rooms that refreshLinked walks. closeStore closes it, and reset replaces it with a
     * new one.
     */
    private MessageTarget         dataStore;
    /**
     * The member store that connect fills and flushPendingStore pushes to the data manager. It is
     * also the subject of the access filter's block checks.
     */
    private SessionTarget         defaultStore;

    private final Group           server;

    /*--- 站点状态值, 以 st 栏位送出 */
    private AtomicInteger         state               = new AtomicInteger(0);
    /*--- 离线记录, 以小写名称为键 */
    private ConcurrentHashMap     records             = new ConcurrentHashMap();
    /*--- 历史纪录, 每个键最多保留 5 笔 */
    private ConcurrentHashMap     histories           = new ConcurrentHashMap();
    /*--- 待处理历史纪录, 键为 "名称,等级" */
    private ConcurrentHashMap     pendingHistories    = new ConcurrentHashMap();
    /*--- 所属国家, 以 pspt 栏位送出 */
    private String                country             = "";
    /*--- 国码锁定 */
    private boolean               countryLocked       = false;
    /*--- 排序用时间 */
    private long                  createdAt;

    /*--- 已登入的客户端连线 */
    private ConcurrentHashMap     sessions            = new ConcurrentHashMap();
    /**
     * Handed out by getLock; reset does not use it and locks on the group's site lock instead.
     */
    private final Object          lock                = new Object();

    public Site(Group group, String siteName, String siteKey) {
        this.server = group;
        this.name = siteName;
        this.groupKey = siteKey;
        this.dataStore = new MessageTarget(this.server, this.name);
        this.defaultStore = new SessionTarget(this.server, this.name);
        this.sessionFlow = new UserProfile();

        if ( !isGroupKeyEmpty()) {
            HandlerRegistry args;
            // A predefined friend gets Long.MAX_VALUE, so compareTo places it after every site
            // stamped with a real time; sites without a group key never check the list.
            if ((args = group.getPredefinedFriends()).isRegistered(this.name))
                this.createdAt = Long.MAX_VALUE;
            else
                this.createdAt = System.currentTimeMillis();
        }
        else this.createdAt = System.currentTimeMillis();
    }

    public final String getName() {
        return this.name;
    }

    /** 标记为已验证, 参数不影响结果。 */
    public final void markVerified(boolean verified) {
        this.verified = true;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    /**
     * 取得所有已登入的客户端连线。
     */
    public final Recipient[] getSessions() {
        // Returns a snapshot array, so sessions added or removed afterwards do not change it and
        // callers can iterate while others log in or out.
        return (Recipient[]) this.sessions.values().toArray(
            new Recipient[0]);
    }

    /** 登入客户端。 */
    public final void addSession(Object key, Recipient context) {
        // Keyed by the caller's key; adding with an existing key replaces the earlier session.
        this.sessions.put(key, context);
    }

    /**
     * 移出一个客户端连线。
     */
    public final Recipient removeSession(Object key) {
        return (Recipient) this.sessions.remove(key);
    }

    public final int getState() {
        return this.state.get();
    }

    public final void setState(int stateVal) {
        this.state.set(stateVal);
    }

    /*--- 取得所有者 */
    public final Group getServer() {
        return this.server;
    }

    /*--- 群密钥是否为空 */
    public final boolean isGroupKeyEmpty() {
        return this.groupKey.length() == 0;
    }

    public final MessageTarget getDataStore() {
        return this.dataStore;
    }

    /*--- 建立 u 讯息并填入站点状态。 */
    public final MessageParams createUserRequest() {
        MessageParams params = new MessageParams("u");
        params.put("n", this.name);
        return fillStatusRequest(params);
    }

    /** 将站点状态加入讯息。 */
    public final MessageParams fillStatusRequest(MessageParams params) {
        // Adds st, then cp and wbcm only when set, pdf for predefined friends, comma lists of
        // session IPs and locations, pspt and ulv, and finally lets the profile append its own
        // fields. A cleared wbcm flag leaves the field out entirely.
        params.put("st", String.valueOf(this.state.get()));
        if (this.clientProfile.length() > 0)
            params.put("cp", this.clientProfile);
        if (this.wbcm) params.put("wbcm", wbcm ? "1" : "0");

        HandlerRegistry destination;
        if ((destination = this.server.getPredefinedFriends()).isRegistered(this.name))
            params.put("pdf", "1");
        params.put("ip", this.getIpList());
        params.put("country", this.getCountryList());
        params.put("pspt", this.country);
        // The level comes from getUserLevel: an empty group key gives 1 even for a verified site.
        params.put("ulv", String.valueOf(getUserLevel()));
        this.sessionFlow.appendTo(params, false);

        return params;
    }

    public final String getClientProfile() {
        return this.clientProfile;
    }

    public final void setClientProfile(String clientProfile) {
        this.clientProfile = clientProfile;
    }

    /** 最后一个连线离开时, 储存资料并还原类别状态。 */
    public final void reset() {
        // Synchronizes on the lock the group returns for this name and key, not on getLock. The
        // whole body is skipped while any session is still attached, so calling reset early has no
        // effect.
        synchronized (this.server.getSiteLock(this.name, this.groupKey)) {

            if (this.sessions.size() == 0) {
                // Offered while name and key are still set, before the clearing below.
                OfflineQueue.getInstance().offer(this, 1, true);
                // Sites without a name or group key skip saving but still go through unregistering
                // and clearing.
                if (this.hasName()) {
                    this.flushPendingStore();
                    this.closeStore();
                    this.saveAccount();

                    HistoryRecord[] records;
                    if ((records = this.getRecords()).length > 0)
                        this.server.getDataManager().push(records);

                    // Every history list is added whole; pending lists are filtered below and
                    // appended to the same batch, so one push carries both.
                    CopyOnWriteArrayList pendingList = new CopyOnWriteArrayList();
                    RecordList[] histories = this.getHistories();
                    for (int i = 0; i < histories.length; i++)
                        pendingList.addAll(histories[i].getList());

                    // 待处理历史只保留符合条件的纪录
                    histories = this.getPendingHistories();
                    for (int i = 0; i < histories.length; i++) {
                        RecordList list = histories[i];
                        Iterator it = list.getList().iterator();

                        while (it.hasNext()) {
                            HistoryRecord element = (HistoryRecord) it
                                .next();
                            // A pending record is kept only when its rank is at most 1, it is not
                            // a MessageRecord, and neither its type nor its kind is 1.
                            if (element.getRank() > 1
                                || element instanceof MessageRecord)
                                continue;
                            if (element.getType() == 1)
                                continue;
                            if (element.getKind() == 1) continue;

                            pendingList.add(element);
                        }
                    }

                    if (pendingList.size() > 0)
                        this.server.getDataManager().push(
                            (HistoryRecord[]) pendingList
                                .toArray(new HistoryRecord[0]));
                }

                // Release and unregister use name and groupKey, so they must run before those
                // fields are blanked below.
                this.server.releaseName(this.name);
                this.server.unregister(this.name, this.groupKey);

                SiteCloser siteCloser;
                if ((siteCloser = this.server.getCloser(this.name)) != null)
                    siteCloser.close();

                // The key is built from the current level, which depends on verified and groupKey,
                // so this must come before those are reset.
                this.server.registerKey(Group.makeKey(this.name, this
                    .getUserLevel()));
                this.sessionFlow = new UserProfile();
                this.dataStore = new MessageTarget(this.server, this.name);
                this.defaultStore = new SessionTarget(this.server, this.name);
                // From here the object is blank: hasName is false, and getUserLevel returns 1
                // because the key is empty.
                this.name = "";
                this.groupKey = "";
                this.createdAt = 0;
                this.wbcm = false;

                this.countryLocked = false;
                this.verified = false;
                this.records.clear();
                this.histories.clear();
                this.pendingHistories.clear();
            }
        }
    }

    public final void flushPendingStore() {
        if (this.defaultStore != null) {
            this.defaultStore
                .getSession()
                .getDataManager()
                .push(this.defaultStore);
        }
    }

    /** 关闭站点连接。 */
    public final void closeStore() {
        if (this.dataStore != null) {
            MessageUtil.close(this.dataStore);
        }
    }

    public final void saveAccount() {
        // Only a profile whose counter reads 2 is written, and only when the data manager does not
        // already hold it, so repeated resets do not add it twice.
        if (this.sessionFlow.getCounterValue() == 2) {
            RegisterRequest args = new RegisterRequest();
            args.setUserName(this.name);
            if ( !server.getDataManager().contains(args, this.sessionFlow))
                server.getDataManager().add(args, this.sessionFlow);
        }
    }

    /** 名称非空且群密钥非空。 */
    public final boolean hasName() {
        return this.name.length() > 0 && !isGroupKeyEmpty();
    }

    /**
     * 以逗号串接所有连线的 IP, 去掉重复值。
     */
    public final String getIpList() {
        // This joins each session's getIp value in first-seen order. For example, sessions
        // with "a", "b", "a" give "a,b".
        StringBuffer result = new StringBuffer();
        Recipient[] items = this.getSessions();
        /* 去掉重复的 IP */
        java.util.List ips = new ArrayList();
        // Each Recipient is assigned to a ClientSession variable, so Recipient is a ClientSession
        // subtype and getIp reads that session's own field.
        ClientSession weight;
        for (int i = 0; i < items.length; i++) {
            weight = items[i];
            if ( !ips.contains(weight.getIp()))
                ips.add(weight.getIp());
        }
        Iterator it = ips.iterator();
        // The first value is appended bare and each later one with a leading comma; with no
        // sessions the result is an empty string.
        while (it.hasNext()) {
            if (result.length() == 0)
                result.append((String) it.next());
            else
                result.append(",").append((String) it.next());
        }
        return result.toString();
    }

    /**
     * 以逗号串接所有连线的国码, 去掉重复值。
     */
    public final String getCountryList() {
        StringBuffer result = new StringBuffer();
        Recipient[] items = this.getSessions();
        java.util.List ips = new ArrayList();
        ClientSession weight;
        for (int i = 0; i < items.length; i++) {
            weight = items[i];
            // The same join as getIpList, done over getLocation; two sessions that never called
            // setLocation contribute "Unknown" once.
            if ( !ips.contains(weight.getLocation()))
                ips.add(weight.getLocation());
        }
        Iterator it = ips.iterator();
        while (it.hasNext()) {
            if (result.length() == 0)
                result.append((String) it.next());
            else
                result.append(",").append((String) it.next());
        }
        return result.toString();
    }

    public final Object getLock() {
        return this.lock;
    }

    public final UserProfile getSessionFlow() {
        return this.sessionFlow;
    }

    public final void notifyClientsFirst(MessageParams params) {
        Recipient[] eucs = getSessions();
        for (int i = 0; i < eucs.length; i++) {
            Recipient target = eucs[i];
            // Each session gets the live send, when connected, and then sendRecord, finishing one
            // session before moving to the next.
            target.sendIfConnected(params);
            target.sendRecord(params);
        }
    }

    /**
     * 将讯息送给所有连线。
     */
    public final void pushToClients(MessageParams params) {
        Recipient[] eucs = getSessions();
        for (int i = 0; i < eucs.length; i++) {
            // Sessions whose connection is down are skipped, since sendIfConnected returns false
            // for them.
            eucs[i].sendIfConnected(params);
        }
    }

    /** 将讯息送给所有聊天室成员所属的站点, 每个站点只送一次。 */
    public final void refreshLinked(MessageParams params) {
        if (this.dataStore != null) {
            ArrayList names = new ArrayList();
            ChatRoom[] rooms = dataStore.getRooms();
            for (int i = 0; i < rooms.length; i++) {
                MessageResult[] years = rooms[i].getMembers();
                for (int j = 0; j < years.length; j++) {
                    MessageResult accessDesc = years[j];
                    // A member is skipped when the access filter blocks them for this site's
                    // member store, when their status is 3, or when the group has no site under
                    // their name.
                    if ( !ChatApp.getAccessFilter().isBlocked(
                        this.defaultStore, accessDesc.getUserName()))
                        if (accessDesc.getStatus() != 3) {
                            Site destination;
                            if ((destination = server.getSite(accessDesc
                                .getUserName())) != null && !names.contains(
                                accessDesc.getUserName())) {
                                names.add(accessDesc.getUserName());
                                destination.pushToClients(params);
                            }
                        }
                }
            }
            names.clear();
        }
    }

    /**
     * 载入站点资料后交给 request; 群密钥为空时直接以 null 回应。
     */
    public final void connect(AsyncAuthUrl request) {
        // With an empty group key, the data manager is never consulted and request.send gets null
        // at once.
        if ( !isGroupKeyEmpty()) {
            this.sessionFlow = server.getDataManager().open(this);
            // A profile whose counter is non-zero is registered with the data manager under this
            // name right after it is opened.
            if (this.sessionFlow.getCounterValue() != 0) {
                RegisterRequest destination = new RegisterRequest();
                destination.setUserName(this.name);

                this.server.getDataManager().add(destination, this.sessionFlow);
            }
            if (this.defaultStore != null) {
                AccessFilter filter = ChatApp.getAccessFilter();
                SessionTarget store = this.defaultStore;
                // Copies every channel member stored under the store's name into the store, keyed
                // by AccessFilter.keyOf.
                Iterator it = store.getSession().getDataManager()
                    .findByName(store.getName()).iterator();
                while (it.hasNext()) {
                    ChannelMember source;
                    store.storeEntry(AccessFilter.keyOf(source = (ChannelMember) it
                        .next()), source);
                }
            }
            String name = this.name;
            getUserLevel();
            RecordQuery query = new RecordQuery();
            query.addType(1);
            query.setOwnerName(name);
            // Type-1 records owned by this site are grouped into pending history under makeKey of
            // their site name and type; addPendingHistory keeps at most the last 5 per key.
            Iterator histories = this.server.getDataManager().load(query)
                .iterator();
            while (histories.hasNext()) {
                HistoryRecord men = (HistoryRecord) histories.next();
                int v = men.getType();
                String k = men.getSiteName();
                this.addPendingHistory(Group.makeKey(k, v), men);
            }

            // The keys are copied to an array first, because entries are removed inside the loop.
            String[] keys = (String[]) this.pendingHistories
                .keySet().toArray(new String[0]);
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                String accountName = Group.ownerName(key);
                // Parses the text after the last comma as the level, for example 5 from "bob,5".
                int accountLevel = Integer
                    .parseInt(key.substring(key.lastIndexOf(",") + 1));

                // Pending history from a blocked account is dropped from memory, and its stored
                // type-1 records at that level are deleted through ProfileUpdater.
                if (ChatApp.getAccessFilter().isBlocked(this.defaultStore,
                    accountName)) {

                    RecordList list = (RecordList) this.pendingHistories
                        .remove(key.toLowerCase());
                    query = new RecordQuery();
                    query.addType(1);
                    query.setSiteName(accountName);
                    query.setLevel(accountLevel);
                    query.setOwnerName(name);

                    ProfileUpdater.removeRecords(this.server, query);
                }
            }

            // Runs last, after the profile, members and pending history have been loaded.
            this.server.getDataManager().request(this.name, request);
        }
        else
            request.send(null);
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /** 加入离线记录。 */
    public final void addRecord(String accountName,
        HistoryRecord member) {
        // Keys are lower-cased, so "Bob" and "bob" share one entry and a later add replaces the
        // earlier one.
        this.records.put(accountName.toLowerCase(), member);
    }

    /** 移出离线记录。 */
    public final HistoryRecord removeRecord(String accountName) {
        return (HistoryRecord) this.records.remove(accountName.toLowerCase());
    }

    public final HistoryRecord getRecord(String accountName) {
        return (HistoryRecord) this.records.get(accountName.toLowerCase());
    }

    public final HistoryRecord[] getRecords() {
        return (HistoryRecord[]) this.records.values().toArray(
            new HistoryRecord[0]);
    }

    public final boolean isWbcm() {
        return this.wbcm;
    }

    public final void setWbcm(boolean wbcm) {
        this.wbcm = wbcm;
    }

    public final SessionTarget getDefaultStore() {
        return this.defaultStore;
    }

    /**
     * 写入历史纪录, 仅储存最后 5 笔。
     */
    public final void addHistory(String keyWord, HistoryRecord record) {
        RecordList histories;
        // putIfAbsent returns null when it inserted, so the list is fetched again to get the
        // instance actually stored; concurrent first adds end up sharing one list.
        if ((histories = ((RecordList) this.histories.putIfAbsent(keyWord
            .toLowerCase(), new RecordList()))) == null)
            histories = (RecordList) this.histories.get(keyWord.toLowerCase());

        // At 5 entries the oldest one, at index 0, is dropped before appending, so a sixth add
        // leaves records 2 to 6.
        if (histories.getList().size() >= 5)
            histories.getList().remove(0);

        histories.add(record);
    }

    /** 移出指定关键字的历史纪录。 */
    public final RecordList removeHistory(String keyWord) {
        return (RecordList) this.histories.remove(keyWord.toLowerCase());
    }

    public final RecordList[] getHistories() {
        return (RecordList[]) this.histories.values().toArray(
            new RecordList[0]);
    }

    /** 清除所有历史纪录。 */
    public final void clearHistories() {
        this.histories.clear();
    }

    /** 写入待处理历史纪录。 */
    public final void addPendingHistory(String keyWord, HistoryRecord record) {
        RecordList histories;
        // Uses the same insert-then-fetch pattern as addHistory.
        if ((histories = ((RecordList) this.pendingHistories.putIfAbsent(
            keyWord.toLowerCase(), new RecordList()))) == null)
            histories = this.getPendingHistory(keyWord.toLowerCase());

        // 只保留最后 5 笔。
        if (histories.getList().size() >= 5)
            histories.getList().remove(0);

        histories.add(record);
    }

    public final RecordList getPendingHistory(String keyWord) {
        return (RecordList) this.pendingHistories.get(keyWord.toLowerCase());
    }

    public final Iterator pendingKeyIterator() {
        // A live iterator over the pending keys; ConcurrentHashMap iterators do not throw on
        // concurrent change but may or may not reflect it.
        return this.pendingHistories.keySet().iterator();
    }

    public final RecordList[] getPendingHistories() {
        return (RecordList[]) this.pendingHistories.values().toArray(
            new RecordList[0]);
    }

    /** filter 为 true 时只收集 isNotMuted 的配对。 */
    public final void fillSessionFlows(MessageParams params, boolean filter) {
        Recipient[] recipients = this.getSessions();
        for (int i = 0; i < recipients.length; i++) {
            Recipient recipient;
            PairedConnection[] links = (recipient = recipients[i]).getConnections();
            for (int j = 0; j < links.length; j++) {
                PairedConnection connection;
                ChatPair link = (connection = links[j]).getPairing();
                // With filter false, every pairing of every session adds members to params; with
                // filter true, muted pairings are skipped.
                if ( !filter || link.isNotMuted())
                    link.collectMembers(params, 1, this.name,
                        true);
            }

        }
    }

    public final String getCountry() {
        return this.country;
    }

    public final void setCountry(String countryCode) {
        this.country = countryCode;
    }

    public final boolean isCountryLocked() {
        return this.countryLocked;
    }

    public final void setCountryLocked(boolean countryLocked) {
        this.countryLocked = countryLocked;
    }

    public final String getGroupKey() {
        return this.groupKey;
    }

    public final void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    /** 群密钥为空为 1, 已验证为 5, 其余为 0。 */
    public final int getUserLevel() {
        // The key check wins: a verified site with an empty key still gets 1.
        return this.isGroupKeyEmpty()
            ? 1
            : this.verified ? 5
                : 0;
    }

    /** 依 createdAt 排序。 */
    public final int compareTo(Object obj) {
        Site other = (Site) obj;
        // Ascending by createdAt: predefined-friend sites at Long.MAX_VALUE come last, and a reset
        // site at 0 comes first.
        return new Long(this.createdAt).compareTo(new Long(other.createdAt));
    }
}
