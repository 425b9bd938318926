/*
 * Maintenance task that runs in two stages. Each run first disconnects connections and sessions
 * idle longer than the ping timeout. It then, for each group, resets the group's sites, flushes
 * and saves the named sites, records status entries when the group's status policy is enabled and
 * tracks offline, refreshes and saves statistics, and cleans up and compacts the group. On every
 * fifth run it also restores each group's state, after all the per-group work.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

public final class PeriodicCleanupTask extends PeriodicTask {
	
	private int tickCount = 0;
	
	public PeriodicCleanupTask() {
		
		super("DefaultTask", 60000);
	}

	@Override
	public final void run() {

		boolean periodicReset = false;
		// The counter cycles from 1 to 5; the fifth run sets it back to 0 and marks that run for
		// the state restore at the end.
		tickCount = tickCount + 1;
		if (tickCount == 5) {
			
			tickCount = 0;
			periodicReset = true;
		}
		
		// handle timed out connections
		final long now = System.currentTimeMillis();
		// Both registries are checked against the same timestamp, taken once per run.
		checkPingTimeouts(now, ConnectionRegistry.getSessions());
		checkPingTimeouts(now, SessionRegistry.getAll());
		
		final Group[] groups = ChatApp.getGroupManager().getGroups();
		for (int i=0; i < groups.length; i++) {
			
			final Group session = groups[i];
			final Site[] sitesToReset = session.getSites();
			for (int j=0; j < sitesToReset.length; j++) {
				final Site site = sitesToReset[j];
				site.reset();
			}
			final Site[] sitesToSave = session.getSites(); 
			for (int j=0; j < sitesToSave.length; j++) {
				final Site targetSite = sitesToSave[j];
				// Only named sites are saved, in this order: pending store data is flushed before
				// the store is closed, and the account is saved last.
				if ( targetSite.hasName() ) {   
					targetSite.flushPendingStore();
					targetSite.closeStore();
					targetSite.saveAccount();
				}
			}

			// record a status entry for every named site when the group's status policy asks for it
			if ( session.getStatusPolicy().isEnabled() ) {
				
				if ( session.getStatusPolicy().isOfflineTracked() ) {
					
		            final Site[] sitesToRecord = session.getSites();
					for (int j=0; j < sitesToRecord.length; j++) {
						
						final Site currSite = sitesToRecord[j];
						if ( currSite.hasName() ) {
							
							// Each status record is filed under the site's name through the
							// group's recorder.
							final StatusRecord statusRec = new StatusRecord(session, currSite, null, "");   
							session.getRecorder().record(currSite.getName(), statusRec);
						}
					}
				}
			}
			
			// statistics
			session.getStatistics().refresh();
			GroupStatistics.save(session.getStatistics());
			// Cleanup runs before compaction for each group.
			GroupMaintenance.cleanUp(session);
			GroupMaintenance.compact(session);
		}
				
		// every fifth run
		if (periodicReset) {
			
			final Group[] groupsToRestore = ChatApp.getGroupManager().getGroups();
			for (int i = 0; i < groupsToRestore.length; i++) {
				
				GroupManager.restoreState(groupsToRestore[i]);
			}
		}
	}
	
	/**
	 * Disconnect those clients who once connected but did not send group-ping in a long time.
	 * @param currentCheckTime time to check and compare against (pass in for performance)
	 * @param sessions sessions to check
	 */
	private static void checkPingTimeouts(final long currentCheckTime, final ClientSession[] sessions) {
		
		for (int i=0; i< sessions.length; i++) {
			
			final ClientSession session = sessions[i];
			// Null entries in the array are skipped.
			if (session != null) {
				final long lastActive = session.getLastActive();
				final boolean timedOut;
				// A session counts as timed out when idle longer than pingTimeout seconds; with
				// pingTimeout 90, a session last active 90001 ms ago is cut, while one at exactly
				// 90000 ms is not.
				if (currentCheckTime - lastActive > ChatApp.pingTimeout * 1000) {
					
					timedOut = true;
				} else {
					
					timedOut = false;
				}
				if (timedOut){
					// The log entry is skipped only when logLevel is 3; the disconnect happens
					// either way.
					if(ChatApp.logLevel != 3) {
						
						LogHub.getInstance().log(new LogEvent(new LogSource(LOG), 
						      "Ping time out, kill the connection:"+(session.getSite() == null ? "" : session.getSite().getName()), 3));
					}
					ErrorResponder.disconnect(session.getContext(), true, false);
				}
			}
		}
	}
}
