package gnph.util;

import java.util.AbstractList;
import java.util.List;

/**
 * Wrap a List for extended access.
 *
 * @param <S> self type, relative to CRTP.
 */
public class WList<E, S extends WList> extends AbstractList<E> {
	/**
	 * Every read and write goes straight to this list.
	 */
	public final List self;

	public WList(List ins) {
		self = ins;
	}

	@Override
	public E get(int index) {
		return (E) self.get(index);
	}

	@Override
	public int size() {
		return self.size();
	}

	@Override
	public E set(int index, E element) {
		return (E) self.set(index, element);
	}

	@Override
	public void add(int index, E element) {
		self.add(index, element);
	}

	@Override
	public E remove(int index) {
		return (E) self.remove(index);
	}
}
