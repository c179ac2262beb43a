// Stand-in for the maker's utility library (com.inscoper.utils): number to text with a fixed format; the text is read back as a Double.
package com.inscoper.utils.fx.converter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.util.StringConverter;

public class DoubleStringConverter extends StringConverter<Number> {

	private final DecimalFormat format;

	/** As many decimals as the step has (0.01 gives 2). */
	public DoubleStringConverter(double step) {
		this(decimalsPattern(step));
	}

	public DoubleStringConverter(String numberFormat) {
		format = new DecimalFormat(numberFormat, DecimalFormatSymbols.getInstance(Locale.ROOT));
	}

	private static String decimalsPattern(double step) {
		int decimals = Double.isFinite(step) ? Math.max(0, BigDecimal.valueOf(step).stripTrailingZeros().scale()) : 0;
		return decimals == 0 ? "0" : "0." + "0".repeat(decimals);
	}

	@Override
	public String toString(Number value) {
		return value == null ? "" : format.format(value.doubleValue());
	}

	@Override
	public Double fromString(String text) {
		if (text == null || text.isBlank())
			return null;
		return Double.valueOf(text.trim().replace(',', '.'));
	}
}
