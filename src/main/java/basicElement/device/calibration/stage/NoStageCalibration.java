/*
 * Identity stage calibration shared as one lazily created instance, where both directions return a
 * new point with the input coordinates.
 */
package basicElement.device.calibration.stage;

import basicElement.roi.PointDouble;

public class NoStageCalibration implements StageCalibration {

  private static final long serialVersionUID = 1L;
  private static NoStageCalibration instance = null;

  /**
   * synchronized, so concurrent first calls still create only one instance.
   */
  public static synchronized NoStageCalibration get() {
    if (instance == null) {
      instance = new NoStageCalibration();
    }
    return instance;
  }

  private NoStageCalibration() {

  }

  @Override
  public PointDouble convertInv(double x, double y) {
    return new PointDouble(x, y);
  }

  @Override
  public PointDouble convert(double x, double y) {
    return new PointDouble(x, y);
  }

}
