package no.dravivio.standin.mgt;

import java.util.List;

import no.dravivio.common.AxxIterator;

/**
 * Stand-in for the server's batch iterator: hands out the items of a list.
 */
public class ListIterator implements AxxIterator<Object> {

	private final List<?> items;

	private int pos;

	/**
	 * @param items the items
	 */
	public ListIterator(List<?> items) {
		this.items = items;
	}

	/** {@inheritDoc} */
	public boolean hasNext() {
		return pos < items.size();
	}

	/** {@inheritDoc} */
	public Object next() {
		return items.get(pos++);
	}

	/** {@inheritDoc} */
	public int size() {
		return items.size();
	}

	/** {@inheritDoc} */
	public int getPreferredBatchSize() {
		return 50;
	}

	/** {@inheritDoc} */
	public Object[] next_n(int n) {
		int end = Math.min(items.size(), pos + n);
		Object[] batch = items.subList(pos, end).toArray();
		pos = end;
		return batch;
	}

	/** {@inheritDoc} */
	public void close() {
		pos = items.size();
	}
}
