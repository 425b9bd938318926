/*
 * getInstance returns the instance held in Constants.SERVER_CONTEXT. The package-private
 * constructor builds one with a new DataStore and a new MessageDecoder, and the class offers no
 * way to replace either afterwards.
 */
package unnamed;

/**
 * Shared holder of the data store and the message decoder.
 */
public final class ServerContext {
	
	private DataStore store;
	
	private MessageDecoder decoder;

	public static ServerContext getInstance () {
		
		return Constants.SERVER_CONTEXT;
	}
	
	ServerContext () {
		
		this(new DataStore(), new MessageDecoder());
	}
	
	private ServerContext (DataStore ds, MessageDecoder dfs) {
		
		store = ds;
		decoder = dfs;
	}
	
	public final DataStore getStore() {
		
		return store;
	}
	
	public final MessageDecoder getDecoder() {
		
		return decoder;
	}
}
