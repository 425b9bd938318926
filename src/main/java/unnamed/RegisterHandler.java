/*
 * Registers a new user account for an authenticated session. The handler validates the requested
 * name and password against the group's patterns, checks for duplicates and reserved names, and
 * stores the account through the group's data manager. It then queues contact entries between the
 * new user and each existing member. Finally it replies with a result code and logs it using
 * RESULT_MESSAGES.
 */
package unnamed;

import java.util.Iterator;

import org.apache.log4j.Logger;

import com.topcmm.jchat.ChatApp;

public class RegisterHandler extends BaseService
{
	private static final Logger LOG = Logger.getLogger(RegisterHandler.class);
	/**
	 * Indexed by the result code sent back in "r": 0 is success and 5 means no permission.
	 */
	private static String[] RESULT_MESSAGES = new String[]{
		"REGISTER_SUCCESS",
		"REGISTER_ERROR_USERID",
		"REGISTER_ERROR_PASSWD",
		"REGISTER_ERROR_EXIST",
		"REGISTER_ERROR",
		"REGISTER_NOT_PERMISSION"
	};

	private static final RegisterHandler INSTANCE = new RegisterHandler(new DefaultAuthenticator());

	public static RegisterHandler getInstance()
	{
		return INSTANCE;
	}

	private RegisterHandler(AbstractMessageAuthenticator config)
	{
		super(config);
	}

	public final void handle(Connection requestContext, Object message)
	{
		ClientSession session;
		RegisterRequest request;
		MessageParams params = (MessageParams)message;
		if((session = context.authenticate(requestContext,params)) == null)
		return;

		Group channel = session.getServer();
		int result = 0;
		String userName = params.get("un").getValue().trim();
		String password = params.get("pwd").getValue();
		int actType = 0;
		// acttp is honored only for a verified site, and otherwise stays 0.
		if(params.get("acttp") != null && session.getSite() != null && session.getSite().isVerified())
		actType = Integer.parseInt(params.get("acttp").getValue());
		// result codes index RESULT_MESSAGES
		if(!channel.isRegistrationOpen() && session.getSite() != null && !session.getSite().isVerified())
		result = 5;
		else if(!Group.validate(userName,channel.getUserNamePattern()))
		result = 1;
		else if(!Group.validate(password,channel.getPasswordPattern()))
		result = 2;
		else
		{
			// The duplicate and reserved-name test applies only when actType is 0; reserved names
			// are looked up in upper case.
			if(actType == 0 && (channel.isReserved(userName.toUpperCase()) || channel.findUser(userName) != null))
			result = 3;
			else
			{
				UserProfile profile;
				(profile = new UserProfile()).setUserName(userName);
				profile.setNickname(userName);
				ProfileSync.sync(params,channel,profile,session);
				request = new RegisterRequest();
				request.setActType(actType);
				request.setUserName(userName);
				// The password is validated raw but stored encoded with stringCodec as UTF-8.
				request.setPassword(ChatApp.stringCodec.encode(password,"UTF-8"));
				if(channel.getDataManager().register(request,profile))
				{
					if(channel.getMembers().length > 0)
					{
						// For each member other than the new user, two sendOrQueue calls run. The
						// first puts the new user first with group "general", and the second puts
						// the member first with group "stranger" and the last flag true.
						Iterator it = java.util.Arrays.asList(channel.getMembers()).iterator();
						while(it.hasNext())
						{
							ChannelMember member;
							if(!(userName.equalsIgnoreCase((member = (ChannelMember)it.next()).getName())))
							{
								ProtocolIdHandler.getInstance().sendOrQueue(params, channel, null, userName, "general", member.getName(), 0, false);
								ProtocolIdHandler.getInstance().sendOrQueue(params, channel, null, member.getName(), "stranger", userName, 0, true);
							}
						}
					}
					result = 0;
				}
				else
				result = 3;
			}
		}
		MessageParams reply;
		(reply = params.clone()).put("r",String.valueOf(result));
		session.sendIfConnected(reply);
		StringBuffer sb = new StringBuffer();
		// Kind-4 sessions prefix the log entry with their site name, for example "site register
		// user :x - [ip: ...] - REGISTER_ERROR_EXIST" for code 3.
		if(session.getKind() == 4)
		sb.append(session.getSite().getName()).append(" register user :");
		else
		sb.append("register user :");
		sb.append(userName).append(" - [ip: ").append(session.getIp()).append("] - ").append(RESULT_MESSAGES[result]);
		channel.log(sb.toString());
	}
}
