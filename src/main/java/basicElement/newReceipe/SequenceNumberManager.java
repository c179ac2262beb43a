package basicElement.newReceipe;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each recipe name its own block of bridge sequence numbers: the first number of the block
 * is the recipe's main sequence, the following ones its sub-sequences.
 */
public class SequenceNumberManager {

	private static final int BLOCK_SIZE = 1000;

	private final Map<String, SequenceNum> sequenceNums = new HashMap<>();

	/**
	 * Always the same object for a name.
	 */
	public synchronized SequenceNum getSequenceNumObj(String receipeName) {
		return sequenceNums.computeIfAbsent(receipeName, k -> new SequenceNum((sequenceNums.size() + 1) * BLOCK_SIZE));
	}

	public int getSequenceNum(String receipeName) {
		return getSequenceNumObj(receipeName).getNum();
	}

	public static class SequenceNum {

		private final int base;
		private int runIdx = 0;

		private SequenceNum(int base) {
			this.base = base;
		}

		public int getNum() {
			return getNum(0);
		}

		/**
		 * Number of sub-sequence subIdx, 0 being the main sequence.
		 */
		public int getNum(int subIdx) {
			return base + subIdx;
		}

		/**
		 * Index of the next run of this recipe (number of runs loaded so far).
		 */
		public synchronized int getPrintIndex() {
			return runIdx;
		}

		public synchronized void incrSequenceRunIdx() {
			runIdx++;
		}
	}
}
