/*
 * Models the calibration outline as a radius that varies with angle around the centroid of the
 * points. computeModel converts each point to polar form about that centre, sorts by angle and
 * fits a periodic interpolant of radius against angle. getPoint reads the radius at theta, scales
 * it by ratio and converts back to x and y. computeModel must succeed before getPoint, since the
 * fitted function starts null.
 */
package basicElement.device.calibration.tirf;

import basicElement.roi.PointDouble;

import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariatePeriodicInterpolator;

public class TirfCalibrationPotatoidModel implements TirfCalibrationModel {

    public TirfCalibrationPotatoidModel() {
        // Defaults to cubic spline interpolation, but any UnivariateInterpolator can be passed
        // instead.
        this(new SplineInterpolator());
    }

    public TirfCalibrationPotatoidModel(UnivariateInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void computeModel(Collection<PointDouble> points) {
        double xCenterOpti = 0;
        double yCenterOpti = 0;
        // With no points the centre falls back to (0.5, 0.5), though interpolation with the
        // default spline then fails.
        if(points.isEmpty()) {
            xCenter = 0.5;
            yCenter = 0.5;
        } else {
            for(PointDouble p : points) {
                xCenterOpti += p.x;
                yCenterOpti += p.y;
            }
            xCenter = xCenterOpti / points.size();
            yCenter = yCenterOpti / points.size();
        }
        // atan2 gives angles in [−π, π]. Sorting is needed because the interpolator requires
        // increasing abscissae, and two points at the same angle are rejected.
        List<double[]> tmp = points.stream().map(point ->
                        (new double[]{
                                Math.atan2(point.y - yCenter, point.x - xCenter),
                                Math.sqrt((point.x - xCenter) * (point.x - xCenter) + (point.y - yCenter) * (point.y - yCenter))
                        }))
                .sorted((first, second) -> Double.compare(first[0], second[0]))
                .toList();
        double[] thetaValues = tmp.stream().mapToDouble(row -> row[0]).toArray();
        double[] radiusValues = tmp.stream().mapToDouble(row -> row[1]).toArray();

        // The interpolant treats angles modulo 2π, so theta in [0, 2π] works even though the
        // samples lie in [−π, π]. The extension count is half the points capped at 5, so 4 points
        // give 2 and 20 give 5.
        UnivariateInterpolator interP = new UnivariatePeriodicInterpolator(
                interpolator,2 * Math.PI, Math.min(points.size()/2, 5));
        //Can throw exception when there is not enough points
        try {
            // A failure reaches the caller of computeModel, rather than leaving model null or stale.
            model = interP.interpolate(thetaValues, radiusValues);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @param theta The angle with reference to the side of the target. [0-2pi]
     * @return The point shining for the given angle with reference to the side of the target.
     */
    @Override
    public PointDouble getPoint(double theta, double ratio) {
        // Ratio 1 lands on the fitted outline and ratio 0 on the centre.
        double r = model.value(theta) * ratio;

        double x = xCenter + r * Math.cos(theta);
        double y = yCenter + r * Math.sin(theta);

        return new PointDouble(x, y);
    }

    private UnivariateInterpolator interpolator;
    private UnivariateFunction model;

    private double xCenter;
    private double yCenter;
}
