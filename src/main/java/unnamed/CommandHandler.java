/*
 * Singleton command handler built once with an InitMessageFilter as its authenticator; getInstance
 * returns that shared instance.
 */
package unnamed;

public final class CommandHandler extends AbstractCommandHandler
{
	private static final CommandHandler INSTANCE = new CommandHandler(new InitMessageFilter());

	public static CommandHandler getInstance()
	{
		return INSTANCE;
	}

	private CommandHandler(AbstractMessageAuthenticator config)
	{
		super(config);
	}
}
