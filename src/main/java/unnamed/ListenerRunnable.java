package unnamed;

/**
 * Marks the pending request's result and hands it to the listener.
 *
 */
final class ListenerRunnable implements java.lang.Runnable {
    private PendingRequest owner;
    private final ResponseBuilder listener;
    ListenerRunnable(PendingRequest owner, ResponseBuilder listener)
    {
        this.owner = owner;	
        this.listener = listener;
    }
    /**
     * The code is set to 13 first, so the listener always sees 13.
     */
    public final void run() {
      owner.result.setResultCode(13);
      listener.send(owner.result);
    }
}
