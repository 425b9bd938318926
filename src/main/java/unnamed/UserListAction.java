/*
 * Returns one page of sites from the authenticated user's group: either the single site named by
 * "un" or the group's site list filtered by the "asd" flag. Pagination works out the page bounds
 * from the total count, "rpp" and "pn". Each site on the page adds its createUserRequest params as
 * a child of the echoed request.
 */
package unnamed;

import com.topcmm.core.util.Pagination;
import java.util.ArrayList;

/**
 * <b>用户列表请求处理单例</b>。
 * 根据参数记录数、页号、用户筛选参数对用户列表结果集进行分页操作返回。
 * 
 */
public final class UserListAction extends BaseService {
  /**
   * <b>单例准备</b>。<br>
   * 持有单例的字段赋值传入认证实现{@link AbstractMessageAuthenticator}。<br>
   * 单例传入方法，返回一个单例对象。
   */
  private static final UserListAction INSTANCE =
    new UserListAction(new DefaultAuthenticator());

  /**
   * <b>单例出口</b>。
   *
   * @return 单例对象
   */
  public static UserListAction getInstance() {
    return INSTANCE;
  }

  /**
   * <b>构造</b>。
   *
   * @param aAuthenticator 认证实现
   */
  private UserListAction(final AbstractMessageAuthenticator aAuthenticator) {
    super(aAuthenticator);
  }

  /**
   * <b>用户列表请求处理</b>。
   * 将当前页的用户逐一加入响应后返回。
   *
   * @param connection 连接对象
   * @param message 消息
   */
  public final void handle(final Connection connection,
                           final Object message) {
    MessageParams conv = (MessageParams)message;
    ClientSession session = 
      this.context.authenticate(connection, conv);
    // Nothing is replied when authentication gives no session or the group is missing.
    if (session == null) {
      return;
    }
    if (!session.isLoggedIn()) {
      ErrorResponder.respond(connection);
      return;
    }
    Group server = session.getSite().getServer();
    if (server == null) {
      return;
    }

    boolean sdo = false;
    // When a parameter is absent, the defaults are 50 per page, page 0 and an all-sites lookup. A
    // non-numeric rpp or pn throws NumberFormatException out of handle.
    int rpp = 50;
    int pn = 0;
    String userName = "";
    if (conv.get("asd") != null) {
      sdo = conv.get("asd").getValue().equals("1");
    }
    if (conv.get("rpp") != null) {
      rpp = Integer.parseInt(conv.get("rpp").getValue());
    }
    if (conv.get("pn") != null) {
      pn = Integer.parseInt(conv.get("pn").getValue());
    }
    if (conv.get("un") != null) {
      userName = conv.get("un").getValue().trim();
    }

    ArrayList sites;
    // A non-blank "un" bypasses the "asd" filter and gives at most one site.
    if (userName.length() > 0) {
      sites = new ArrayList();
      Site site = server.getSite(userName);

      if (site != null) {
        sites.add(site);
      }
    }
    else {
      sites = server.getSites(sdo);
    }

    Pagination pc = 
      new Pagination(sites.size(), rpp, pn);
    MessageParams list = conv.clone();
    // The paging fields are read back from Pagination, so the reply reports the values it settled
    // on rather than the raw request.
    list.put("rpp", String.valueOf(pc.getPageSize()));
    list.put("pn", String.valueOf(pc.getPageNumber()));
    list.put("tpn", String.valueOf(pc.getTotalPages()));
    list.put("trn", String.valueOf(pc.getTotalRecords()));
    // Range iteration each site then adding to response params
    for (int i = pc.getStart(); i < pc.getEnd(); i++) {

      Site site = (Site)sites.get(i);
      MessageParams rtn = site.createUserRequest();

      list.addChild(rtn);
    }
    session.sendIfConnected(list);

  }

}
