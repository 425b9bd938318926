/*
 * Acts as a MINA single-session handler delegate built on a DispatcherFactory, forwarding handler
 * registrations to that factory.
 */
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
    // Only a DispatcherFactory is accepted, so the casts in addHandler and addHandlers always
    // hold.
    super(dispatcherFactory);
  }

  /**
   * <b>加入事件处理器</b>。
   * @param handler 事件处理器
   */
  public final void addHandler(final ConnectionEventHandler handler) {
    ((DispatcherFactory)this.getFactory()).addHandler(handler);
  }

  /**
   * <b>加入事件处理器列表</b>。
   * @param handlers 事件处理器
   */
  public final void addHandlers(final ArrayList handlers) {
    ((DispatcherFactory)this.getFactory()).addHandlers(handlers);
  }
  
}
