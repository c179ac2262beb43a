// Stand-in for the maker's utility library (com.inscoper.utils): value comparison of objects.
package com.inscoper.utils.lang;

import java.util.Objects;

import com.inscoper.utils.number.NumberComparator;

public class ObjectComparator {

	/** Numbers are equal when their values are (1 and 1.0); other objects by equals. */
	public static boolean equals(Object a, Object b) {
		if (a instanceof Number na && b instanceof Number nb)
			return NumberComparator.equals(na, nb);
		return Objects.equals(a, b);
	}
}
