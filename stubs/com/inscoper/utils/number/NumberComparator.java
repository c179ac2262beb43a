// Stand-in for the maker's utility library (com.inscoper.utils): value comparison of numbers.
package com.inscoper.utils.number;

public class NumberComparator {

	/** True when both are null or have the same value, whatever their types. */
	public static boolean equals(Number a, Number b) {
		if (a == null || b == null)
			return a == b;
		return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
	}
}
