/*
 * Holds the shared state of a conversation between two endpoints. A key built from both endpoints
 * identifies the pair. Member connections are kept in chat groups keyed by lower-cased name, and
 * per-name mute flags decide whether messages fan out. addMember creates groups on demand.
 * collectMembers gathers recipients from those groups, and clear resets every group before
 * emptying both maps.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import com.topcmm.jchat.ChatApp;

public final class ChatPair
{
	private final Endpoint first;
	private final Endpoint second;
	private final String     key;
	/**
	 * Maps a lower-cased group name to its ChatGroup; the map is filled only through addMember.
	 */
	private final ConcurrentHashMap groups = new ConcurrentHashMap();
	/**
	 * Maps a lower-cased name to a Boolean mute flag; isNotMuted reads only the values.
	 */
	private final ConcurrentHashMap muted = new ConcurrentHashMap();

	public ChatPair(Endpoint first, Endpoint second)
	{
		this.first = first;
		this.second = second;
		key = buildKey(this.first,this.second);
	}

	public static String buildKey(Endpoint first, Endpoint second)
	{
		ArrayList members = new ArrayList();
		members.add(first);
		members.add(second);
		// Because the members are sorted, buildKey(a,b) and buildKey(b,a) produce the same key.
		return sortedKey(members);
	}

	private static String sortedKey(ArrayList members)
	{
		// Sorting needs Endpoint instances to be mutually comparable.
		Collections.sort(members);
		StringBuffer sb = new StringBuffer();
		for(Endpoint cm : (ArrayList<Endpoint>)members)
		{
			// Each member adds its name, then "1" for level 1 or "0" otherwise, then a comma,
			// giving for example "a1,b0," before encoding.
			sb.append(cm.getName()).append((cm.getLevel() == 1) ? "1" : "0").append(",");
		}
		return ChatApp.stringCodec.encode(sb.toString(),"UTF-8");
	}

	public final Endpoint getFirst()
	{
		return first;
	}

	public final Endpoint getSecond()
	{
		return second;
	}

	public final String getKey()
	{
		return key;
	}

	public final void addMember(String groupName, String memberId, PairedConnection connection)
	{
		groupName = groupName.toLowerCase();
		ChatGroup group;
		// putIfAbsent returns null when it inserted the new group, so the stored group is then
		// fetched; otherwise the existing group is used and the fresh one is discarded.
		if((group = (ChatGroup)groups.putIfAbsent(groupName,new ChatGroup(groupName))) == null)
		group = (ChatGroup)groups.get(groupName);
		group.addMember(memberId,connection);
	}

	public final ChatGroup getGroup(String groupName)
	{
		return (ChatGroup)groups.get(groupName.toLowerCase());
	}

	public final Iterator groupIterator()
	{
		return groups.values().iterator();
	}

	public final ArrayList collectMembers(MessageParams params, int level, String groupName, boolean onlyIfNotMuted)
	{
		ArrayList result = new ArrayList();
		// When onlyIfNotMuted is set, a single true mute flag makes the result empty.
		if(!onlyIfNotMuted || isNotMuted())
		{
			// Level 1 collects from every group except the named one (case-insensitive); any other
			// level collects only from the named group, if it exists.
			if(level == 1)
			{
				Iterator it = groupIterator();
				while(it.hasNext())
				{
					ChatGroup group;
					if(!(group = (ChatGroup)it.next()).getName().equalsIgnoreCase(groupName))
					result.addAll(group.members(params));
				}
			}else
			{
				ChatGroup group;
				if((group = getGroup(groupName)) != null)
				result.addAll(group.members(params));
			}
		}
		return result;
	}

	public final void setMuted(String name, boolean value)
	{
		muted.put(name.toLowerCase(),new Boolean(value));
	}

	public final void clearMuted(String name)
	{
		muted.remove(name.toLowerCase());
	}

	public final void clear()
	{
		Iterator it = groupIterator();
		while(it.hasNext())
		((ChatGroup)it.next()).reset();
		groups.clear();
		muted.clear();
	}

	public final boolean isNotMuted()
	{
		// Returns false as soon as any stored flag is true; an empty map counts as not muted.
		boolean notMuted = true;
		for(Boolean b : (Collection<Boolean>)muted.values())
		{
			if(b.booleanValue())
			{
				notMuted = false;
				break;
			}
		}
		return notMuted;
	}

	public final Endpoint getOther(String name)
	{
		// Any name other than first's yields first, including a name that matches neither
		// endpoint.
		if(first.getName().equalsIgnoreCase(name))
		{
			return second;
		}else
		{
			return first;
		}
	}
}
