package basicElement.device;

import java.util.TreeSet;

/**
 * Hands out the lowest free integer from a first value; freed integers are handed out again.
 */
public class IntegerPool {

	private final TreeSet<Integer> freed = new TreeSet<>();
	private int next;

	public IntegerPool(int firstValue) {
		this.next = firstValue;
	}

	public synchronized int get() {
		if (!freed.isEmpty()) {
			return freed.pollFirst();
		}
		return next++;
	}

	public synchronized void free(int value) {
		if (value < next) {
			freed.add(value);
		}
	}
}
