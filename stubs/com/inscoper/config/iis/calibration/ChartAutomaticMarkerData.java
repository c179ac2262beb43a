// Stand-in for the configuration library's ChartAutomaticMarkerData (chart calibration settings; none are read yet).
package com.inscoper.config.iis.calibration;

public class ChartAutomaticMarkerData extends ChartCalibrationData implements ChartCalibration {
	@Override
	public <R> R visit(ChartCalibrationDataVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
