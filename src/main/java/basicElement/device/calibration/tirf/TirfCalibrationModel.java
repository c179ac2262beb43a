package basicElement.device.calibration.tirf;

import basicElement.roi.PointDouble;

import java.util.Collection;

/**
 * Fits a shape to calibration points; getPoint then maps an angle in radians and a ratio to a
 * point.
 */
public interface TirfCalibrationModel {
    public void computeModel(Collection<PointDouble> points);

    /**
     * @param theta The angle with reference to the side of the target. [0-2pi]
     * @return The point shining for the given angle with reference to the side of the target.
     */
    public PointDouble getPoint(double theta, double ratio);
}
