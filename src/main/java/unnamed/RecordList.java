package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The records kept for one key of a site.
 */
public final class RecordList {

	private final CopyOnWriteArrayList list = new CopyOnWriteArrayList();

	public RecordList() {
	}

	public final void add(HistoryRecord record) {
		this.list.add(record);
	}

	public final List getList() {
		return this.list;
	}
}
