// Stand-in for the maker's utility library (com.inscoper.utils): a live read-only view of a collection through a mapping.
package com.inscoper.utils.collection;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

public class WrappedCollection<S, T> extends AbstractCollection<T> {

	private final Collection<S> source;
	private final Function<? super S, ? extends T> mapper;

	public WrappedCollection(Collection<S> source, Function<? super S, ? extends T> mapper) {
		this.source = source;
		this.mapper = mapper;
	}

	@Override
	public Iterator<T> iterator() {
		Iterator<S> it = source.iterator();
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return mapper.apply(it.next());
			}

			@Override
			public void remove() {
				it.remove();
			}
		};
	}

	@Override
	public int size() {
		return source.size();
	}
}
