/*
 * Gives back the fixed point passed to the constructor for every angle and ratio, and computeModel
 * ignores its points, so nothing changes that point.
 */
package basicElement.device.calibration.tirf;

import basicElement.roi.PointDouble;

import java.util.Collection;

public class TirfCalibrationMonoPointModel implements TirfCalibrationModel {
    private PointDouble point;

    public TirfCalibrationMonoPointModel(PointDouble point) {
        this.point =  point;
    }

    @Override
    public void computeModel(Collection<PointDouble> points) {

    }

    @Override
    public PointDouble getPoint(double theta, double ratio) {
        return point;
    }
}
