// Stand-in for the maker's utility library (com.inscoper.utils): clamping of numbers.
package com.inscoper.utils.number.parser.clamp;

public class NumberClamp {

	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	public static long clamp(long value, long min, long max) {
		return Math.max(min, Math.min(max, value));
	}

	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
