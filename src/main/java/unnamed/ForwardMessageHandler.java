/*
 * Answers a recipient with a copy of its message enriched with status data and an "FL" list of
 * every chat room and its members, then sends any auto-reply and runs offline delivery. handle
 * authenticates with the default authenticator and stops silently if that yields null or the site
 * has no server group. onForward is called with the finished copy just before it is sent.
 */
package unnamed;

public final class ForwardMessageHandler extends FilteredHandler {

  public ForwardMessageHandler(){
    super(new DefaultAuthenticator());
  }

  public final void handle(Connection source, Object message){
    MessageParams message_params = (MessageParams)message;
    Recipient recipient = (Recipient)getAuthenticator().authenticate(source, message_params);
    if(	recipient == null)
      return;
    Group group = recipient.getSite().getServer();
    if (group == null) return;
    MessageParams mpcopy = message_params.clone();

    recipient.getSite().fillStatusRequest(mpcopy);
    // "FL" holds one room element per room, each containing one member element for every member
    // result of that room.
    MessageParams fl = new MessageParams("FL");
    ChatRoom[] rooms = recipient.getSite().getDataStore().getRooms();
    MessageParams sender;
    
    for(int i = 0; i < rooms.length; i++) {
      ChatRoom room = rooms[i];
      sender = MessageUtil.createRoomElement(room.getName());
      MessageResult[] roomMembers = room.getMembers();
      for(int j = 0; j < roomMembers.length; j++){
        MessageResult mr = roomMembers[j];
        sender.addChild(MessageUtil.createMemberElement(recipient.getSite().getServer(), recipient, mr));

      }
      fl.addChild(sender);
    }

    mpcopy.addChild(fl);
    onForward(recipient, mpcopy);
    recipient.getContext().send(mpcopy);
    // A per-site custom auto-reply, if the server has one, goes out after the main response.
    MessageParams customizeAutoReply = recipient.getServer().getAutoReply(recipient.getSite().getName());
    if (customizeAutoReply != null)	recipient.sendIfConnected(customizeAutoReply);
    // Offline delivery runs last, after the reply and auto-reply: first with the site's group key,
    // then with its state.
    OfflineQueue.getInstance().deliver(recipient.getSite(), recipient.getSite().getGroupKey(), true);
    OfflineQueue.getInstance().offer(recipient.getSite(), recipient.getSite().getState(), true);
  }
}
