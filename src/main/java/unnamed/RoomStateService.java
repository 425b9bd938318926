/*
 * Singleton AbstractCommandHandler created once with a DefaultAuthenticator; it adds no behaviour
 * of its own.
 */
package unnamed;

public final class RoomStateService extends AbstractCommandHandler {
	private static final RoomStateService INSTANCE = new RoomStateService(
			new DefaultAuthenticator());

	public static RoomStateService getInstance() {
		return RoomStateService.INSTANCE;
	}

	private RoomStateService(final AbstractMessageAuthenticator context) {
		super(context);
	}
}
