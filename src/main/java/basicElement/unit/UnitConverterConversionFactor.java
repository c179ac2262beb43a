package basicElement.unit;

/**
 * Displayed value = firmware value × factor, as the device JSON values are. For example, factor
 * 1000 shows 2.5 as 2500.
 */
public class UnitConverterConversionFactor implements UnitConverter {
	private final double factor;

	public UnitConverterConversionFactor(double factor) {
		this.factor = factor;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public double toFirmwareValue(double value) {
		return value / factor;
	}

	@Override
	public double toDisplayValue(double value) {
		return value * factor;
	}

	@Override
	public String toString() {
		return "x" + factor;
	}
}
