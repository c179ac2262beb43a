/*
 * Joins several collections into one read-only view that follows later changes to them, iterating
 * each collection in turn and summing their sizes.
 */
package utils;

import com.google.common.collect.Iterables;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only live view over several collections, one after the other.
 */
public class CollectionOfCollections<T> extends AbstractCollection<T> {
	private final List<Collection<? extends T>> collections;

	@SafeVarargs
	public CollectionOfCollections(Collection<? extends T>... collections) {
		this.collections = Arrays.asList(collections);
	}

	@Override
	public Iterator<T> iterator() {
		// Guava's unmodifiable wrapper makes remove through this iterator throw.
		return Iterables.unmodifiableIterable(Iterables.<T>concat(collections)).iterator();
	}

	@Override
	public int size() {
		// Recomputed on every call, so the size tracks changes to the inner collections.
		int size = 0;
		for (Collection<? extends T> collection : collections) {
			size += collection.size();
		}
		return size;
	}
}
