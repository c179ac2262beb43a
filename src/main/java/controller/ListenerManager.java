/*
 * Each listener added here is registered on its observable and paired with a closure that removes
 * it; clear() runs every closure.
 */
package controller;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Keeps the listeners a controller adds, so that clear() removes them all.
 */
public class ListenerManager {
	private final List<Runnable> listenerRemovers = new ArrayList<>();

	public <V> void addListener(ObservableValue<V> observable, ChangeListener<? super V> listener) {
		observable.addListener(listener);
		listenerRemovers.add(() -> observable.removeListener(listener));
	}

	public void clear() {
		for (Runnable remover : listenerRemovers) {
			remover.run();
		}
		// Emptying the list lets the manager be reused without rerunning old removers.
		listenerRemovers.clear();
	}
}
