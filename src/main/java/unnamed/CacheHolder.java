/*
 * Gives subclasses one ExpiringValueStore, created in the constructor, for ChannelMember entries
 * keyed by RangeKey; the final methods only delegate to it.
 */
package unnamed;

/**
 * 缓存持有基类。维护一个ExpiringValueStore
 */
public abstract class CacheHolder {
  /**
   * 值缓存
   */
  private ExpiringValueStore store;

  public CacheHolder() {
    store = new ExpiringValueStore();

  }

  /**
   * 将ChannelMember加入存储到缓存中
   */
  public final boolean storeEntry(final RangeKey key,
                                         final ChannelMember value) {
    // Returns whatever the store's put reports.
    return this.store.put(key, value);
    
  }

  /**
   * 从缓存中移除
   */
  public final ChannelMember removeEntry(final RangeKey key) {
    return store.remove(key);

  }

  /**
   * 查找缓存
   */
  public final ChannelMember findEntry(final RangeKey key) {
    return store.get(key);
  }

  /**
   * 获取当前缓存
   */
  public final ExpiringValueStore getStore() {
    // Returns the live store, not a copy.
    return store;
  }

  /**
   * 清空当前缓存
   */
  public final void clear() {
    store.clear();
  }
}
