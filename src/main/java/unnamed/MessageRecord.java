/*
 * History record whose constructor always passes 0 to the superclass for both kind and flags,
 * whatever values the caller supplies.
 */
package unnamed;

public final class MessageRecord extends HistoryRecord
{
	public MessageRecord(long id, String name, long time, String target, int kind, String content, int flags, int state, MessageParams params)
	{
		super(id,name,time,target,0,content,0,state,params);
	}
}
