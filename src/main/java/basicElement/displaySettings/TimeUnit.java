/*
 * Time units, each with its size in microseconds; firmware values are in microseconds and display
 * values are in the chosen unit.
 */
package basicElement.displaySettings;

import basicElement.unit.UnitConverter;

public enum TimeUnit implements UnitConverter {
	us("µs", 1D), 
	ms("ms", 1000D), 
	sec("s", 1000000D);
	
	private double factor;
	private String name;
	
	private TimeUnit(String name, double factor) {
		this.factor = factor;
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public double toFirmwareValue(double value) {
		return toMicroSeconds(value);
	}
	
	@Override
	public double toDisplayValue(double value) {
		return toCurrentUnit(value);
	}
	
	public double toMicroSeconds(double value) {
		return value * factor;
	}
	
	public double toCurrentUnit(double value) {
		return value / factor;
	}
	
	public double toThisUnit(TimeUnit otherUnit, double value) {
		// Converts a value in this unit into otherUnit by going through microseconds, e.g. sec
		// with ms and 2 gives 2 * 1000000 / 1000 = 2000.
		return value * factor / otherUnit.factor;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
