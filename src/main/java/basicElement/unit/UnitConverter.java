package basicElement.unit;

/**
 * Converts between the value the firmware uses and the value shown to the user. A null name means
 * the value has no unit to show.
 */
public interface UnitConverter {
	UnitConverter IDENTITY = CommonConverters.IDENTITY;

	String getName();

	double toFirmwareValue(double value);

	double toDisplayValue(double value);
}
