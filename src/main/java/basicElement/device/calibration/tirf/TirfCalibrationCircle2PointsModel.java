/*
 * Fits a circle whose diameter joins the first two calibration points, then returns points on that
 * circle with the radius scaled by a ratio. computeModel must run before getPoint; otherwise the
 * center and the radius are 0 and every point is the origin.
 */
package basicElement.device.calibration.tirf;

import basicElement.roi.PointDouble;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Iterator;

public class TirfCalibrationCircle2PointsModel implements TirfCalibrationModel {

  private double xCenter;
  private double yCenter;
  private double radius;

  @Override
  public void computeModel(Collection<PointDouble> points) {
    // Points beyond the first two are ignored.
    if (points.size() < 2)
      throw new InvalidParameterException("Expected 2 points, received " + points.size());

    Iterator<PointDouble> iterator = points.iterator();
    PointDouble p1 = iterator.next();
    PointDouble p2 = iterator.next();

    xCenter = (p1.getX() + p2.getX()) / 2.;
    yCenter = (p1.getY() + p2.getY()) / 2.;

    // The radius is half the distance between the two points, so (0, 0) and (2, 0) give center (1,
    // 0) and radius 1.
    radius = Math.sqrt((p1.getX() - p2.getX()) * (p1.getX() - p2.getX()) + (p1.getY() - p2.getY()) * (p1.getY() - p2.getY()))
        / 2.;
  }

  @Override
  public PointDouble getPoint(double theta, double ratio) {
    // ratio scales the radius: on that circle, ratio 0.5 with theta 0 gives (1.5, 0).
    double x = xCenter + ratio * radius * Math.cos(theta);
    double y = yCenter + ratio * radius * Math.sin(theta);

    return new PointDouble(x, y);
  }
}
