package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 以小写key存储消息参数实体。
 */
public final class CaseInsensitiveCache
{
  /**
   * 存储消息参数实体
   */
  private ConcurrentHashMap entries;
  
  public CaseInsensitiveCache() {
    super();

    entries = new ConcurrentHashMap();
  }

  /**
   * 返回key对应的实体
   *
   * @param key  key
   * @return 实体对象
   */
  public final MessageParams getValue(final String key) {
    return (MessageParams)entries.get(key.toLowerCase());
  }

  /**
   * 更新存储的entry
   *
   * @param key  key
   * @param entry 消息实体
   */
  public final void putValue(final String key, final MessageParams entry) {
    entries.put(key.toLowerCase(), entry);
  }
  
}
