// Stand-in for the configuration library's ChartCalibrationData (a configured chart calibration).
package com.inscoper.config.iis.calibration;

public abstract class ChartCalibrationData {
	public abstract <R> R visit(ChartCalibrationDataVisitor<R> visitor);
}
