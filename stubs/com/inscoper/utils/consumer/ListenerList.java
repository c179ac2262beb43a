// Stand-in for the maker's utility library (com.inscoper.utils): a thread-safe list of listeners, held strongly or weakly.
package com.inscoper.utils.consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ListenerList<T> {

	/** A held listener: get() gives null once a weakly held listener is gone. */
	public interface ListenerReference<T> {
		T get();

		boolean refersTo(T listener);
	}

	private static class ListenerStrongReference<T> implements ListenerReference<T> {
		private final T listener;

		ListenerStrongReference(T listener) {
			this.listener = listener;
		}

		@Override
		public T get() {
			return listener;
		}

		@Override
		public boolean refersTo(T l) {
			return listener == l;
		}
	}

	public static class ListenerWeakReference<T> implements ListenerReference<T> {
		private final WeakReference<T> listener;

		public ListenerWeakReference(T listener) {
			this.listener = new WeakReference<>(listener);
		}

		@Override
		public T get() {
			return listener.get();
		}

		@Override
		public boolean refersTo(T l) {
			return listener.get() == l;
		}
	}

	private final CopyOnWriteArrayList<ListenerReference<T>> listeners = new CopyOnWriteArrayList<>();

	public void add(T listener) {
		add(new ListenerStrongReference<>(listener));
	}

	public void add(ListenerReference<T> ref) {
		listeners.add(ref);
	}

	public void remove(T listener) {
		listeners.removeIf(r -> r.refersTo(listener));
	}

	public void clear() {
		listeners.clear();
	}

	public boolean isEmpty() {
		return listeners.isEmpty();
	}

	/** Calls the action on every listener still alive, dropping the collected ones. */
	public void forEach(Consumer<? super T> action) {
		for (ListenerReference<T> r : listeners) {
			T l = r.get();
			if (l == null)
				listeners.remove(r);
			else
				action.accept(l);
		}
	}
}
