/*
 * Length units, each with its size in nanometres; firmware values are in nanometres and display
 * values are in the chosen unit.
 */
package basicElement.displaySettings;

import basicElement.unit.UnitConverter;

public enum LengthUnit implements UnitConverter {
	nm("nm", 1D), 
	um("µm", 1000D), 
	mm("mm", 1000000D);
	
	private String name;
	private double factor;

	private LengthUnit(String name, double factor) {
		this.name = name;
		this.factor = factor;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public double toFirmwareValue(double value) {
		return toNanometer(value);
	}
	
	@Override
	public double toDisplayValue(double value) {
		return toCurrentUnit(value);
	}
	
	public double toNanometer(double value) {
		// Multiplies by the factor, e.g. um with 2.5 gives 2500 nm.
		return value * factor;
	}
	
	public double toCurrentUnit(double value) {
		return value / factor;
	}
	
	public double toThisUnit(LengthUnit otherUnit, double value) {
		// Converts a value in this unit into otherUnit by going through nanometres, e.g. mm with
		// um and 3 gives 3 * 1000000 / 1000 = 3000.
		return value * factor / otherUnit.factor;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
