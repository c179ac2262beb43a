// Stand-in for the maker's utility library (com.inscoper.utils): number parsing.
package com.inscoper.utils.number.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberParser {

	private static final Pattern NATURAL = Pattern.compile("\\d+");
	private static final Pattern INT = Pattern.compile("[-+]?\\d+");

	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	/** The first unsigned integer in the text ("2x2" gives 2). */
	public static int parseNatural(String s) {
		return Integer.parseInt(first(NATURAL, s));
	}

	/** The first integer in the text, with its sign. */
	public static int parseFirstInt(String s) {
		return Integer.parseInt(first(INT, s));
	}

	public static double parseDouble(Object value) {
		if (value instanceof Number n)
			return n.doubleValue();
		return Double.parseDouble(value.toString().trim());
	}

	private static String first(Pattern p, String s) {
		Matcher m = p.matcher(s);
		if (!m.find())
			throw new NumberFormatException("No integer in : " + s);
		return m.group();
	}
}
