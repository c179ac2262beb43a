package utils;

import java.util.Collection;
import java.util.function.Function;

/**
 * Read-only live view of a collection whose elements are mapped by a function.
 */
public class WrappedCollection<S, T> extends com.inscoper.utils.collection.WrappedCollection<S, T> {
	public WrappedCollection(Collection<S> source, Function<? super S, ? extends T> mapper) {
		super(source, mapper);
	}
}
