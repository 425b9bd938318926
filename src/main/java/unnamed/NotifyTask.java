/*
 * Runnable that sets the state's target to status 3 before passing it to the builder, so the
 * target is sent with that status.
 */
package unnamed;

final class NotifyTask implements Runnable
{
	private NotifyState state;
	private final ResponseBuilder builder;

	NotifyTask(NotifyState state, ResponseBuilder builder)
	{
		this.state = state;
		this.builder = builder;
	}

	public final void run()
	{
		state.target.setStatus(3);
		builder.send(state.target);
	}
}
