// Stand-in for the configuration library's ChartCalibrationDataVisitor (one method per chart calibration kind).
package com.inscoper.config.iis.calibration;

public interface ChartCalibrationDataVisitor<R> {
	R visit(ChartAutomaticMarkerData data);

	R visit(SpectrographeCalibrationManagerData data);
}
