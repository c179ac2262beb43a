/*
 * Maps coordinates with an optional x/y swap followed by optional sign flips of each axis.
 * convertInv applies the flips first and the swap last, so it undoes convert. The three flags are
 * immutable and are given directly or read from JSON.
 */
package basicElement.device.calibration.stage;

import basicElement.roi.PointDouble;

import org.json.JSONObject;

public class WellPlateCalibration implements StageCalibration {

  private static final long serialVersionUID = 3582834273670595904L;

  
  public static final WellPlateCalibration IDENTITY_CALIBRATION = new WellPlateCalibration(false,false,false);

  private final boolean xInversed;
  private final boolean yInversed;
  private final boolean xyMirror;

  public WellPlateCalibration( boolean xInversed, boolean yInversed, boolean xyMirror) {
    this.xInversed = xInversed;
    this.yInversed = yInversed;
    this.xyMirror = xyMirror;
  }

  public WellPlateCalibration( JSONObject jsonObject) {
    // Uses org.json optBoolean with no default, which returns false for a missing key, so an empty
    // object gives the identity.
    this.xInversed = jsonObject.optBoolean("xInversed");
    this.yInversed = jsonObject.optBoolean("yInversed");
    this.xyMirror = jsonObject.optBoolean("xyMirror");
  }
  
  
  /**
   * With the mirror and xInversed set, (1, 2) is swapped to (2, 1) and then becomes (-2, 1).
   */
  @Override
  public PointDouble convert(double x, double y) {
    if (xyMirror) {
      final double xTmp = x;
      x = y;
      y = xTmp;
    }
    if(xInversed) {
      x = -x;
    }
    if(yInversed) {
      y= -y;
    }
    return    new PointDouble(x, y);
  }
  
  /**
   * Undoes convert: (-2, 1) flips back to (2, 1) and then swaps to (1, 2).
   */
  @Override
  public PointDouble convertInv(double x, double y) {
    if(xInversed) {
      x = -x;
    }
    if(yInversed) {
      y= -y;
    }
    if (xyMirror) {
      final double xTmp = x;
      x = y;
      y = xTmp;
    }
    return    new PointDouble(x, y);

  }

  public boolean isxInversed() {
    return xInversed;
  }

  public boolean isyInversed() {
    return yInversed;
  }

  public boolean isXyMirror() {
    return xyMirror;
  }

}
