// Stand-in for the configuration library's NumberDeviceData (a numeric sub-device and how it is shown).
package com.inscoper.config.iis.display.data;

import org.json.JSONObject;

import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.display.NumberDeviceUnitType;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplay;

public class NumberDeviceData extends DeviceData {
	private Number min;
	private Number max;
	private Number step;
	private String numberFormat;
	private double conversionFactor = 1;
	private NumberDeviceDisplay deviceDisplay = new NumberDeviceDisplay();
	private NumberDeviceUnitType unit = NumberDeviceUnitType.NO_UNIT;

	public NumberDeviceData() {
	}

	public NumberDeviceData(JSONObject json) {
		super(json);
		min = json.optNumber("Min");
		max = json.optNumber("Max");
		step = json.optNumber("Step");
		numberFormat = json.optString("NumberFormat", null);
		conversionFactor = json.optDouble("ConversionFactor", 1);
		if(json.has("DeviceDisplay")) {
			deviceDisplay = ConfigJsonConverter.createNumberDeviceDisplay(json.getJSONObject("DeviceDisplay"));
		}
		unit = NumberDeviceUnitType.valueOf(json.optString("Unit", unit.name()));
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public Number getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public Number getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public Number getStep() {
		return step;
	}

	public void setStep(double step) {
		this.step = step;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public double getConversionFactor() {
		return conversionFactor;
	}

	public NumberDeviceDisplay getDeviceDisplay() {
		return deviceDisplay;
	}

	public NumberDeviceUnitType getUnit() {
		return unit;
	}

	public void setUnit(NumberDeviceUnitType unit) {
		this.unit = unit;
	}
}
