// Stand-in for the maker's utility library (com.inscoper.utils): a list of runnables run together.
package com.inscoper.utils.consumer;

public class RunnableList extends ListenerList<Runnable> {

	public void run() {
		forEach(Runnable::run);
	}
}
