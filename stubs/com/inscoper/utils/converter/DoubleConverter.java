// Stand-in for the maker's utility library (com.inscoper.utils): conversion of a value to the value shown for it.
package com.inscoper.utils.converter;

public interface DoubleConverter {
	double convert(double value);
}
