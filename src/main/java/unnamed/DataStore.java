package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.ChatApp;

/**
 * A group's data manager (the no-arg one is the server's): settings slots, integrated-database
 * pools and user table, and the user data queued to the server database.
 */
public final class DataStore implements RequestParams {

	private static final Logger logger = Logger.getLogger(DataStore.class);

	/** Settings elements by slot, in the order of the getters. */
	private static final String[] SLOTS = { "database-server", "mysql", "oracle", "common", "auth-url", "odbc" };

	private static final String RECORD_COLUMNS = "record_id, group_id, record_time, site_name, rec_kind, owner_name, rec_rank, record_type, content";

	private final Group group;

	private final List pools = new CopyOnWriteArrayList();

	private final ConcurrentHashMap historyMessages = new ConcurrentHashMap();

	/** Lower-cased user name to the list of its deferred friend actions. */
	private final Map deferred = new HashMap();

	/** User name to the profile whose save is queued. */
	private final ConcurrentHashMap pendingProfiles = new ConcurrentHashMap();

	/** The server's store: its slots are read from the server settings when asked. */
	public DataStore() {
		this.group = null;
	}

	public DataStore(Group g) {
		this.group = g;
	}

	private MessageParams tree() throws IOException {
		return group == null ? ChatApp.getConfigProvider().load(true) : group.getConfigStore().load(true);
	}

	private String groupName() {
		return group == null ? "" : group.getName();
	}

	private MessageParams getSlot(int slot) {
		try {
			return tree().getChild(SLOTS[slot]);
		} catch (IOException e) {
			log("Read settings error: " + e, 2);
			return null;
		}
	}

	/**
	 * Puts the element, renamed to the slot's name, in place of the slot's child in the tree.
	 */
	private boolean setSlot(int slot, MessageParams element) {
		if (element == null)
			return false;
		try {
			MessageParams tree = tree();
			element.setName(SLOTS[slot]);
			List children = tree.getChildren();
			for (int i = 0; i < children.size(); i++) {
				if (((MessageParams) children.get(i)).getName().equals(SLOTS[slot])) {
					children.set(i, element);
					return true;
				}
			}
			tree.addChild(element);
			return true;
		} catch (IOException e) {
			log("Read settings error: " + e, 2);
			return false;
		}
	}

	public final MessageParams getDatabaseServer() {
		return getSlot(0);
	}

	public final MessageParams getMysql() {
		return getSlot(1);
	}

	public final MessageParams getOracle() {
		return getSlot(2);
	}

	public final MessageParams getCommon() {
		return getSlot(3);
	}

	public final MessageParams getAuthUrl() {
		return getSlot(4);
	}

	public final MessageParams getOdbc() {
		return getSlot(5);
	}

	public final boolean saveDatabaseServer(MessageParams obj) {
		return setSlot(0, obj);
	}

	public final boolean saveMysql(MessageParams obj) {
		return setSlot(1, obj);
	}

	public final boolean saveOracle(MessageParams obj) {
		return setSlot(2, obj);
	}

	public final boolean saveCommon(MessageParams obj) {
		return setSlot(3, obj);
	}

	public final boolean saveAuthUrl(MessageParams obj) {
		return setSlot(4, obj);
	}

	public final boolean saveOdbc(MessageParams obj) {
		return setSlot(5, obj);
	}

	/** The integrated-database pools (live list). */
	public final List getPools() {
		return pools;
	}

	public final DatabasePool getPool() {
		Iterator it = pools.iterator();
		return it.hasNext() ? (DatabasePool) it.next() : null;
	}

	public final void setPool(DatabasePool pool) {
		pools.clear();
		pools.add(pool);
	}

	public final void closeAll() {
		Iterator it = pools.iterator();
		while (it.hasNext())
			((DatabasePool) it.next()).shutdown();
	}

	public final void clear() {
		pools.clear();
		historyMessages.clear();
		clearDeferred();
	}

	public final ConcurrentHashMap getHistoryMessages() {
		return historyMessages;
	}

	/**
	 * Adds the user to the integrated user table (false when the name exists in any letter case or
	 * there is no pool), then queues its profile under the lower-cased name.
	 */
	public final boolean register(RegisterRequest r, UserProfile p) {
		DatabasePool pool = getPool();
		if (pool == null)
			return false;
		ConfigurableService c = pool.getConfig();
		DataProvider dp = new DataProvider(pool);
		try {
			dp.prepare("select " + c.getUsernameField() + " from " + c.getUserTable() + " where lower(" + c.getUsernameField() + ")=?");
			dp.setString(1, r.getUserName().toLowerCase());
			if (dp.executeQuery().next())
				return false;
			dp.prepare("insert into " + c.getUserTable() + " (" + c.getUsernameField() + "," + c.getPasswordField() + ") values (?,?)");
			dp.setString(1, r.getUserName());
			dp.setString(2, r.getPassword());
			dp.executeUpdate();
		} catch (SQLException e) {
			log("Register user " + r.getUserName() + " error: " + e, 2);
			return false;
		} finally {
			dp.close();
		}
		r.setUserName(r.getUserName().toLowerCase());
		add(r, p);
		return true;
	}

	/** Names of the user table matching the pattern, as profiles with their stored fields. */
	public final UserProfile[] search(KeywordHolder k) {
		ArrayList found = new ArrayList();
		DatabasePool pool = getPool();
		if (pool == null)
			return new UserProfile[0];
		ConfigurableService c = pool.getConfig();
		DataProvider dp = new DataProvider(pool);
		try {
			dp.prepare("select " + c.getUsernameField() + " from " + c.getUserTable() + " where " + c.getUsernameField() + " like ? order by " + c.getUsernameField());
			dp.setString(1, k.getValue());
			ResultSet rs = dp.executeQuery();
			while (rs.next()) {
				String n = rs.getString(1);
				UserProfile profile = new UserProfile();
				profile.setUserName(n);
				profile.setNickname(n);
				readProfile(n.toLowerCase(), profile);
				found.add(profile);
			}
		} catch (SQLException e) {
			log("Search users error: " + e, 2);
		} finally {
			dp.close();
		}
		return (UserProfile[]) found.toArray(new UserProfile[0]);
	}

	/**
	 * Checks a password against the user table: "4" no such user, "0" match, "2" mismatch.
	 */
	public final String checkPassword(String n, String key) throws SQLException {
		DatabasePool pool = getPool();
		if (pool == null)
			throw new SQLException("no integrated database pool");
		ConfigurableService c = pool.getConfig();
		DataProvider dp = new DataProvider(pool);
		try {
			dp.prepare("select " + c.getPasswordField() + " from " + c.getUserTable() + " where lower(" + c.getUsernameField() + ")=?");
			dp.setString(1, n.toLowerCase());
			ResultSet rs = dp.executeQuery();
			if (!rs.next())
				return "4";
			String stored = rs.getString(1);
			boolean match = c.isMd5() ? ChatApp.stringCodec.encode(key, "UTF-8").equalsIgnoreCase(stored) : key.equals(stored);
			return match ? "0" : "2";
		} finally {
			dp.close();
		}
	}

	/** Queues the records into wm_record. */
	public final void push(final HistoryRecord[] records) {
		final String groupName = groupName();
		write(new Job() {
			void execute(DataProvider dp) throws SQLException {
				dp.prepare("insert into wm_record (group_name, " + RECORD_COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?)");
				for (int i = 0; i < records.length; i++) {
					HistoryRecord r = records[i];
					dp.setString(1, groupName);
					dp.setLong(2, r.getId());
					dp.setString(3, r.getGroupId());
					dp.setLong(4, r.getDateTime());
					dp.setString(5, r.getSiteName());
					dp.setInt(6, r.getKind());
					dp.setString(7, r.getOwnerName());
					dp.setInt(8, r.getRank());
					dp.setInt(9, r.getType());
					dp.setString(10, r.getContent().toString());
					dp.executeUpdate();
				}
			}
		});
	}

	/** Queues the block list: the owner's wm_filter rows are replaced. */
	public final void push(SessionTarget t) {
		final String groupName = groupName();
		final String owner = t.getName();
		final Collection entries = t.getStore().values();
		write(new Job() {
			void execute(DataProvider dp) throws SQLException {
				dp.prepare("delete from wm_filter where group_name=? and owner_name=?");
				dp.setString(1, groupName);
				dp.setString(2, owner);
				dp.executeUpdate();
				dp.prepare("insert into wm_filter (group_name, owner_name, entry_name, entry_state, expiry_mode, last_active, timeout_ms) values (?,?,?,?,?,?,?)");
				Iterator it = entries.iterator();
				while (it.hasNext()) {
					ChannelMember m = (ChannelMember) it.next();
					dp.setString(1, groupName);
					dp.setString(2, owner);
					dp.setString(3, m.getName());
					dp.setInt(4, m.getState());
					dp.setInt(5, m.getExpiryMode());
					dp.setLong(6, m.getLastActive());
					dp.setLong(7, m.getTimeout());
					dp.executeUpdate();
				}
			}
		});
	}

	/** Queues the friend list: the owner's wm_friend rows of all rooms are replaced. */
	public final void push(MessageTarget t) {
		final String groupName = groupName();
		final String owner = t.getOwner();
		final ArrayList rows = new ArrayList();
		ChatRoom[] rooms = t.getRooms();
		for (int i = 0; i < rooms.length; i++) {
			MessageResult[] members = rooms[i].getMembers();
			for (int j = 0; j < members.length; j++) {
				MessageResult m = members[j];
				rows.add(new Object[] { rooms[i].getName(), m.getUserName(), Integer.valueOf(m.getStatus()), m.getSender(),
						Integer.valueOf(m instanceof SystemMessageResult ? 1 : 0) });
			}
		}
		write(new Job() {
			void execute(DataProvider dp) throws SQLException {
				dp.prepare("delete from wm_friend where group_name=? and owner_name=?");
				dp.setString(1, groupName);
				dp.setString(2, owner);
				dp.executeUpdate();
				dp.prepare("insert into wm_friend (group_name, owner_name, room_name, user_name, status, sender, by_system) values (?,?,?,?,?,?,?)");
				for (int i = 0; i < rows.size(); i++) {
					Object[] row = (Object[]) rows.get(i);
					dp.setString(1, groupName);
					dp.setString(2, owner);
					dp.setString(3, (String) row[0]);
					dp.setString(4, (String) row[1]);
					dp.setInt(5, ((Integer) row[2]).intValue());
					dp.setString(6, (String) row[3]);
					dp.setInt(7, ((Integer) row[4]).intValue());
					dp.executeUpdate();
				}
			}
		});
	}

	/** True when a save of this profile for that name is still queued. */
	public final boolean contains(RegisterRequest r, UserProfile p) {
		return pendingProfiles.get(r.getUserName()) == p;
	}

	/**
	 * Queues a save of the profile under the request's user name; the profile is read when the
	 * save runs.
	 */
	public final void add(RegisterRequest r, final UserProfile p) {
		if (ChatApp.getDatabase() == null)
			return;
		final String groupName = groupName();
		final String name = r.getUserName();
		pendingProfiles.put(name, p);
		write(new Job() {
			void execute(DataProvider dp) throws SQLException {
				// No longer pending once its fields are read: a later change needs a new save.
				pendingProfiles.remove(name, p);
				dp.prepare("delete from wm_profile where group_name=? and user_name=?");
				dp.setString(1, groupName);
				dp.setString(2, name);
				dp.executeUpdate();
				dp.prepare("insert into wm_profile (group_name, user_name, nick_name, avatar, birth, email, gender, location, personal_message) values (?,?,?,?,?,?,?,?,?)");
				dp.setString(1, groupName);
				dp.setString(2, name);
				dp.setString(3, p.getNickname());
				dp.setString(4, p.getAvatarUrl());
				dp.setLong(5, p.getBirthTime());
				dp.setString(6, p.getEmail());
				dp.setInt(7, p.getGender());
				dp.setString(8, p.getLocation());
				dp.setString(9, p.getPersonalMessage());
				dp.executeUpdate();
			}
		});
	}

	/** The site's stored profile (counter 2), or a new one (counter 0) keeping the login's nickname. */
	public final UserProfile open(Site s) {
		UserProfile p = new UserProfile();
		p.setNickname(s.getSessionFlow().getNickname());
		readProfile(s.getName(), p);
		return p;
	}

	/** Fills p from the user's stored profile (counter 2) when there is one. */
	private void readProfile(String name, UserProfile p) {
		DatabasePool pool = ChatApp.getDatabase();
		if (pool == null)
			return;
		DataProvider dp = new DataProvider(pool);
		try {
			dp.prepare("select nick_name, avatar, birth, email, gender, location, personal_message from wm_profile where group_name=? and user_name=?");
			dp.setString(1, groupName());
			dp.setString(2, name);
			ResultSet rs = dp.executeQuery();
			if (rs.next()) {
				p.setNickname(text(rs.getString(1)));
				p.setAvatarUrl(text(rs.getString(2)));
				p.setBirthTime(rs.getLong(3));
				p.setEmail(text(rs.getString(4)));
				p.setGender(rs.getInt(5));
				p.setLocation(text(rs.getString(6)));
				p.setPersonalMessage(text(rs.getString(7)));
				p.setCounterValue(2);
			}
		} catch (SQLException e) {
			log("Load profile of " + name + " error: " + e, 2);
		} finally {
			dp.close();
		}
	}

	/** The owner's stored block-list entries. */
	public final Collection findByName(String owner) {
		ArrayList found = new ArrayList();
		DatabasePool pool = ChatApp.getDatabase();
		if (pool == null)
			return found;
		DataProvider dp = new DataProvider(pool);
		try {
			dp.prepare("select entry_name, entry_state, expiry_mode, last_active, timeout_ms from wm_filter where group_name=? and owner_name=?");
			dp.setString(1, groupName());
			dp.setString(2, owner);
			ResultSet rs = dp.executeQuery();
			while (rs.next()) {
				String n = rs.getString(1);
				found.add(new ChannelMember(new RangeKey(n, null, null), n, rs.getInt(2), rs.getInt(3), rs.getLong(4), rs.getLong(5)));
			}
		} catch (SQLException e) {
			log("Load block list of " + owner + " error: " + e, 2);
		} finally {
			dp.close();
		}
		return found;
	}

	/** The records asked for by q (owner, record types, and the peer when named); deleted after reading. */
	public final CopyOnWriteArrayList load(RecordQuery q) {
		return readRecords(q, true);
	}

	/** The records asked for by q, left stored. */
	public final CopyOnWriteArrayList find(RecordQuery q) {
		return readRecords(q, false);
	}

	/** Queues the deletion of the records asked for by q. */
	public final void remove(final RecordQuery q) {
		final String groupName = groupName();
		write(new Job() {
			void execute(DataProvider dp) throws SQLException {
				dp.prepare("delete from wm_record" + recordFilter(q));
				bindRecordFilter(dp, groupName, q);
				dp.executeUpdate();
			}
		});
	}

	/**
	 * Queues a read of the user's friend list; the list goes to cb as a SuccessResult, a failure as
	 * a NotifyTask.
	 */
	public final void request(final String name, final AsyncAuthUrl cb) {
		final String groupName = groupName();
		Runnable job = new Runnable() {
			public void run() {
				ArrayList list = new ArrayList();
				DatabasePool pool = ChatApp.getDatabase();
				boolean failed = false;
				if (pool != null) {
					DataProvider dp = new DataProvider(pool);
					try {
						dp.prepare("select room_name, user_name, status, sender, by_system from wm_friend where group_name=? and owner_name=?");
						dp.setString(1, groupName);
						dp.setString(2, name);
						ResultSet rs = dp.executeQuery();
						while (rs.next()) {
							MessageResult m = rs.getInt(5) == 1
									? new SystemMessageResult(rs.getString(2), rs.getString(1), rs.getInt(3))
									: new MessageResult(rs.getString(2), rs.getString(1), rs.getInt(3));
							m.setSender(rs.getString(4));
							list.add(m);
						}
					} catch (SQLException e) {
						log("Load friend list of " + name + " error: " + e, 2);
						failed = true;
					} finally {
						dp.close();
					}
				}
				if (failed)
					new NotifyTask(new NotifyState(new ServiceResult()), cb).run();
				else
					cb.send(new SuccessResult(list));
			}
		};
		submit(job);
	}

	/** Keeps a friend change for a user who is offline until take(name). */
	public final void add(String name, DeferredAction action) {
		synchronized (deferred) {
			List list = (List) deferred.get(name.toLowerCase());
			if (list == null)
				deferred.put(name.toLowerCase(), list = new ArrayList());
			list.add(action);
		}
	}

	/** Removes and returns the user's deferred friend changes (an empty list when none). */
	public final List take(String name) {
		synchronized (deferred) {
			List list = (List) deferred.remove(name.toLowerCase());
			return list == null ? new ArrayList() : list;
		}
	}

	public final void clearDeferred() {
		synchronized (deferred) {
			deferred.clear();
		}
	}

	private CopyOnWriteArrayList readRecords(RecordQuery q, boolean delete) {
		CopyOnWriteArrayList found = new CopyOnWriteArrayList();
		DatabasePool pool = ChatApp.getDatabase();
		if (pool == null)
			return found;
		String groupName = groupName();
		DataProvider dp = new DataProvider(pool);
		try {
			dp.prepare("select " + RECORD_COLUMNS + " from wm_record" + recordFilter(q) + " order by record_time");
			bindRecordFilter(dp, groupName, q);
			ResultSet rs = dp.executeQuery();
			while (rs.next()) {
				String content = rs.getString(9);
				found.add(new HistoryRecord(rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getString(4), rs.getInt(5),
						rs.getString(6), rs.getInt(7), rs.getInt(8),
						content == null ? null : ServerContext.getInstance().getDecoder().parse(content.getBytes(StandardCharsets.UTF_8))));
			}
			if (delete) {
				dp.prepare("delete from wm_record" + recordFilter(q));
				bindRecordFilter(dp, groupName, q);
				dp.executeUpdate();
			}
		} catch (SQLException e) {
			log("Load records of " + q.getOwnerName() + " error: " + e, 2);
		} finally {
			dp.close();
		}
		return found;
	}

	/** Where clause for wm_record: group, owner, record types, and the peer when named. */
	private static String recordFilter(RecordQuery q) {
		StringBuffer sql = new StringBuffer(" where group_name=? and owner_name=? and record_type in (");
		for (int i = 0; i < q.getTypes().size(); i++)
			sql.append(i > 0 ? ",?" : "?");
		sql.append(")");
		if (q.getSiteName() != null)
			sql.append(" and site_name=?");
		return sql.toString();
	}

	private static void bindRecordFilter(DataProvider dp, String groupName, RecordQuery q) throws SQLException {
		int index = 1;
		dp.setString(index++, groupName);
		dp.setString(index++, q.getOwnerName());
		for (int i = 0; i < q.getTypes().size(); i++)
			dp.setInt(index++, ((Integer) q.getTypes().get(i)).intValue());
		if (q.getSiteName() != null)
			dp.setString(index, q.getSiteName());
	}

	/** A column text; null (Oracle's empty string) reads as "". */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	/** A write: skipped without a server database, else submitted. */
	private static void write(Runnable job) {
		if (ChatApp.getDatabase() == null)
			return;
		submit(job);
	}

	/**
	 * Sends a job to the current database context, or runs it here without a server database or
	 * context.
	 */
	private static void submit(Runnable job) {
		DatabaseContext context = ChatApp.getDatabase() == null ? null : ChatApp.getGroupStore().getContext();
		if (context == null)
			job.run();
		else
			context.enqueue(job);
	}

	private static void log(String text, int level) {
		LogHub.getInstance().log(new LogEvent(new LogSource(logger), text, level));
	}

	/** A write on one connection of the server database; a failure is logged at level 2. */
	private abstract static class Job implements Runnable {

		public final void run() {
			DatabasePool pool = ChatApp.getDatabase();
			if (pool == null)
				return;
			DataProvider dp = new DataProvider(pool);
			try {
				execute(dp);
			} catch (SQLException e) {
				log("Server database write error: " + e, 2);
			} finally {
				dp.close();
			}
		}

		abstract void execute(DataProvider dp) throws SQLException;
	}
}
