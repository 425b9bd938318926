package unnamed;

public final class DeliveryTask
  extends AsyncAuthUrl {

  private String target;

  private MessageParams params;

  private DeliveryService callback;

  private String sourceId;

  /**
   * <b>构造</b>。
   *
   * @param into 回调对象
   * @param server 服务器实例对象
   * @param site 当前请求的用户Site
   * @param session 当前Site对应的ClientSession
   * @param sourceName 目标用户名
   * @param sourceId 传给父类的标识
   * @param fromOfflineFlag 未使用
   * @param userIcon 错误回复时使用的标识
   * @param params 消息体
   */
  public DeliveryTask(final DeliveryService into,
                               final Group server,
                               final Site site,
                               final ClientSession session,
                               final String sourceName,
                               final String sourceId,
                               final boolean fromOfflineFlag,
                               final String userIcon,
                               final MessageParams params) {
    super(server, site, session, sourceId);
    callback = into;
    target = sourceName;
    this.sourceId = userIcon;
    this.params = params;
  }

  /**
   * <b>消息认证结果处理</b>
   *
   * @param res <b>认证返回结果</b>。
   */
  public final void send(final ServiceResult res) {
    if (res.getCode() == 0 ||
        res.getCode() == 5 ||
        res.getCode() == 1 ||
        res.getCode() == 2) {
    }
    else {
      // 结果码不是成功类，返回错误
      callback.getResponseBuilder().sendError(getSite(),
                                              sourceId,
                                              target,
                                              getSite().getName(),
                                              7);
      return;
    }

    // wrap the data and send message to destination
    MessageParams converted = DeliveryService.
        buildParams(getSite(), params);

    HistoryRecord message = new HistoryRecord(
        0L,
        getServer().
        getId(),
        System.currentTimeMillis(),
        getSite().getName(),
        getSite().getUserLevel(),
        target,
        0,
        0,
        converted);
    // success
    getSite().addRecord(target, message);
    
  }
}
