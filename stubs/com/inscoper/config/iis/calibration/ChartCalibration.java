// Stand-in for the configuration library's ChartCalibration (a calibration that charts use).
package com.inscoper.config.iis.calibration;

public interface ChartCalibration {
}
