// Stand-in for the configuration library's SpectrographeCalibrationManagerData (chart calibration settings; none are read yet).
package com.inscoper.config.iis.calibration;

public class SpectrographeCalibrationManagerData extends ChartCalibrationData {
	@Override
	public <R> R visit(ChartCalibrationDataVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
