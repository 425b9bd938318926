/*
 * Recipient that can be tied to a channel and to a ChatPair. onClose tears these links down. It
 * leaves the channel, removes itself from its site's group in the pair, and either warns the
 * remaining windows or dissolves the pair once it is empty. It also drops stored records shared
 * with the peer, and finally clears its own login state and links.
 */
package unnamed;

import java.util.Iterator;

public final class PairedConnection extends Recipient
{
	private Recipient channel;
	private ChatPair  pairing = null;

	public PairedConnection(String id, int kind, Group server)
	{
		super(id,kind,server);
	}

	public final Recipient getChannel()
	{
		return channel;
	}

	public final void setChannel(Recipient channel)
	{
		this.channel = channel;
	}

	public final ChatPair getPairing()
	{
		return pairing;
	}

	public final void setPairing(ChatPair pairing)
	{
		this.pairing = pairing;
	}

	@Override
	public final void onClose(boolean skipPeers)
	{
		// a main session's pairing is only the slot for its next window: emptied, not closed
		if(channel == null) pairing = null;
		PairedConnection self = this;
		Recipient currentChannel;
		if((currentChannel = self.channel) != null)
		currentChannel.unregister(getRemoteId());
		self = this;
		ChatPair currentPairing;
		if((currentPairing = self.pairing) != null)
		{
			ChatGroup group;
			(group = currentPairing.getGroup(getSite().getName())).remove(getRemoteId());
			if(group.size() == 0)
			{
				boolean othersEmpty = true;
				for(Iterator it = currentPairing.groupIterator(); it.hasNext();)
				{
					ChatGroup other;
					if(!(other = (ChatGroup)it.next()).equals(group) && other.size() > 0)
					{
						othersEmpty = false;
						break;
					}
				}
				// If any other group still has members, a CLSWD notice is built and passed to
				// collectMembers at level 1 with mute checking on, which excludes this site's
				// group.
				if(!othersEmpty)
				{
					MessageParams closeNotice;
					currentPairing.collectMembers((closeNotice = new MessageParams("CLSWD")),1,getSite().getName(),true);
				}else
				{
					// When every group is empty, the pair is dissolved. The two endpoint names are
					// linked in both directions on the site's server, the pair key is unlinked
					// from this server, and the pair's groups and mute flags are cleared.
					getSite().getServer().link(currentPairing.getFirst().getName(),currentPairing.getSecond().getName());
					getSite().getServer().link(currentPairing.getSecond().getName(),currentPairing.getFirst().getName());
					getServer().unlink(currentPairing.getKey());
					currentPairing.clear();
				}
				// In both cases the stored records of type 2 with the other member of the pair are
				// dropped.
				Endpoint peer = currentPairing.getOther(getSite().getName());
				RecordQuery query;
				(query = new RecordQuery()).addType(2);
				query.setSiteName(peer.getName());
				query.setLevel(peer.getLevel());
				query.setOwnerName(getSite().getName());
				getSite().getUserLevel();
				ProfileUpdater.removeRecords(getServer(),query);
			}else if(!skipPeers && getKind() == 3)
			{
				Iterator it = group.connectionIterator();
				while(it.hasNext())
				{
					PairedConnection connection;
					if(!(connection = (PairedConnection)it.next()).getContext().isAuthenticated())
					ErrorResponder.disconnect(connection.getContext(),true,true);
				}
			}
		}
		// Only for kind 0: an unauthenticated channel is also marked logged out before the links
		// are dropped.
		if(getKind() == 0)
		if(channel != null && !channel.getContext().isAuthenticated())
		{
			self = this;
			channel.setLoggedIn(false);
		}
		// These resets come last because the steps above still need channel and pairing.
		setLoggedIn(false);
		pairing = null;
		channel = null;
	}
}
