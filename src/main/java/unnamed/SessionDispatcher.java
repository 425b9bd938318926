package unnamed;

import java.util.ArrayList;

import org.apache.mina.handler.multiton.SingleSessionIoHandlerDelegate;

/**
 * 多例或单例工厂类通用代理。
 */
public class SessionDispatcher extends 
  SingleSessionIoHandlerDelegate {

  /**
   * <b>构造 </b>。指定工厂类被代理。
   *
   * @param dispatcherFactory 工厂类
   */
  public SessionDispatcher(final DispatcherFactory dispatcherFactory) {
    super(dispatcherFactory);
  }

  /**
   * <b>分发事件</b>。
   * @param params 事件
   */
  public final void dispatchEvent(final ConnectionEventHandler params) {
    ((DispatcherFactory)this.getFactory()).dispatchEvent(params);
  }

  /**
   * <b>分发消息列表</b>。
   * @param params 消息
   */
  public final void dispatchList(final ArrayList params) {
    ((DispatcherFactory)this.getFactory()).dispatchList(params);
  }
  
}
