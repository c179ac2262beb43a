package basicElement.unit;

import java.util.ArrayList;
import java.util.List;

/**
 * The display value goes through the converters in list order to reach the firmware value, and
 * back in reverse order. The name is the first non-null name of the list.
 */
public class UnitConverterChained implements UnitConverter {
	private final List<UnitConverter> converters;

	public UnitConverterChained(List<UnitConverter> converters) {
		this.converters = new ArrayList<>(converters);
	}

	@Override
	public String getName() {
		for (UnitConverter converter : converters) {
			if (converter.getName() != null) {
				return converter.getName();
			}
		}
		return null;
	}

	@Override
	public double toFirmwareValue(double value) {
		for (UnitConverter converter : converters) {
			value = converter.toFirmwareValue(value);
		}
		return value;
	}

	@Override
	public double toDisplayValue(double value) {
		for (int i = converters.size() - 1; i >= 0; i--) {
			value = converters.get(i).toDisplayValue(value);
		}
		return value;
	}

	@Override
	public String toString() {
		String name = getName();
		return name == null ? "" : name;
	}
}
