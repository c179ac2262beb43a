// Stand-in for the maker's utility library (com.inscoper.utils): dates and durations as text.
package com.inscoper.utils.date;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils {

	/** The current date and time, usable in a file name. */
	public static String getDate() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
	}

	public static long getHours(long ms) {
		return ms / 3600000;
	}

	public static long getMinutes(long ms) {
		return ms / 60000 % 60;
	}

	public static long getSeconds(long ms) {
		return ms / 1000 % 60;
	}

	public static long getMilliseconds(long ms) {
		return ms % 1000;
	}

	/** A duration in ms as "1h 5min 3s 20ms", leaving out zero parts ("0ms" for 0); the separator defaults to a space. */
	public static String convertTimeNoPadding(long ms, String separator) {
		String sep = separator == null ? " " : separator;
		StringBuilder sb = new StringBuilder();
		long[] parts = { getHours(ms), getMinutes(ms), getSeconds(ms), getMilliseconds(ms) };
		String[] units = { "h", "min", "s", "ms" };
		for (int i = 0; i < parts.length; i++)
			if (parts[i] != 0)
				sb.append(sb.length() == 0 ? "" : sep).append(parts[i]).append(units[i]);
		return sb.length() == 0 ? "0ms" : sb.toString();
	}
}
