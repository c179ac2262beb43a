// Stand-in for the configuration library's SpectrographeCalibrationManagerData (spectrograph calibration: the wavelength, in nm, of each pixel column).
package com.inscoper.config.iis.calibration;

import org.json.JSONObject;

public class SpectrographeCalibrationManagerData extends ChartCalibrationData {
	private final double wavelengthOffset;
	private final double wavelengthPerPixel;

	/** Column x has the wavelength WavelengthOffset + x * WavelengthPerPixel. */
	public SpectrographeCalibrationManagerData(JSONObject json) {
		this(json.optDouble("WavelengthOffset", 0), json.optDouble("WavelengthPerPixel", 1));
	}

	public SpectrographeCalibrationManagerData(double wavelengthOffset, double wavelengthPerPixel) {
		this.wavelengthOffset = wavelengthOffset;
		this.wavelengthPerPixel = wavelengthPerPixel;
	}

	public double getWavelengthOffset() {
		return wavelengthOffset;
	}

	public double getWavelengthPerPixel() {
		return wavelengthPerPixel;
	}

	@Override
	public <R> R visit(ChartCalibrationDataVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
