package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 以小写关键字为键的 CaseInsensitiveCache 集合。
 */
public final class KeyedRegistry {

    private ConcurrentHashMap entries = new ConcurrentHashMap();

    /**
     * 取得指定关键字对应集合。
     * @param groupId 识别关键字。
     * @return 对照参数集合。
     */
    public final CaseInsensitiveCache get(String groupId) {
        // This returns null when no collection exists for the lowercased key. A null groupId
        // throws.
        return (CaseInsensitiveCache) entries.get(groupId.toLowerCase());
    }

    /**
     * 将参数存入指定关键字的集合, 集合不存在时先建立。
     * @param groupId 识别关键字。
     * @param accountId 集合内的名称。
     * @param store 参数。
     */
    public final void put(String groupId, String accountId, MessageParams store) {
        CaseInsensitiveCache holder;
        // A null return means the new collection was stored, so it is fetched. Otherwise the
        // existing one is used.
        if (
        (holder = (CaseInsensitiveCache) entries.putIfAbsent(groupId
            .toLowerCase(), new CaseInsensitiveCache())) == null)
            holder = (CaseInsensitiveCache) entries.get(groupId.toLowerCase());
        holder.putValue(accountId, store);
    }
}
