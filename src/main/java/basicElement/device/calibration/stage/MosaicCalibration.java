/*
 * Maps stage coordinates with an optional x/y swap followed by a counterclockwise rotation by
 * theta in radians, and convertInv rotates back by -theta before swapping, so it undoes convert.
 * The three parameters are immutable and are set directly or read from JSON, where each missing
 * key takes its default, and toJson writes them back under the same keys. The quadrant helpers
 * round theta to the nearest quarter turn to report which axes end up reversed. staticScale is
 * stored, printed and serialized, but convert and convertInv do not apply it.
 */
package basicElement.device.calibration.stage;

import basicElement.roi.PointDouble;

import org.json.JSONException;
import org.json.JSONObject;

public class MosaicCalibration implements StageCalibration {

  private static final long serialVersionUID = 3582834273670595904L;
  public static final String STAGE_CALIB_STATIC_SCALE = "StageCalibStaticScale";
  public static final String STAGE_CALIB_MIRROR = "StageCalibMirror";
  public static final String STAGE_CALIB_ANGLE = "StageCalibAngle";
  private static final double DEFAULT_THETA = 0.0;
  private static final boolean DEFAULT_XY_MIRROR = false;
  
  private static final double DEFAULT_STATIC_SCALE = 1.0;

  
  
  /**
   * A rotation of 0, no swap and a scale of 1, so both directions return the input coordinates
   * unchanged.
   */
  public static final MosaicCalibration IDENTITY_CALIBRATION = new MosaicCalibration(DEFAULT_THETA, DEFAULT_XY_MIRROR , DEFAULT_STATIC_SCALE);

  private final double theta;
  private final boolean xyMirror;
  private final double staticScale;

  public MosaicCalibration(double theta, boolean mirror, double staticScale) {
    this.theta = theta;
    this.xyMirror = mirror;
    this.staticScale = staticScale;
  }

  /**
   * Each key missing from the JSON falls back to its own default, so an empty object gives the
   * same parameters as IDENTITY_CALIBRATION.
   */
  public MosaicCalibration(JSONObject jsonObject) {
    theta = jsonObject.optDouble(STAGE_CALIB_ANGLE, DEFAULT_THETA);
    xyMirror = jsonObject.optBoolean(STAGE_CALIB_MIRROR, DEFAULT_XY_MIRROR);
    staticScale = jsonObject.optDouble(STAGE_CALIB_STATIC_SCALE, DEFAULT_STATIC_SCALE);
  }

  public double getTheta() {
    return theta;
  }

  public boolean isMirror() {
    return xyMirror;
  }

  
  public double getStaticScale() {
    return staticScale;
  }

  @Override
  public String toString() {
    // theta is stored in radians and only this text shows it in degrees, so π/2 prints as 90.0.
    return "MosaicCalibration [theta(θ)=" + Math.toDegrees(theta) + ", mirror=" + xyMirror + ", staticScale=" + staticScale
        + "]";
  }

  /**
   * The swap happens before the rotation: with theta = π/2 and no mirror, (1, 0) becomes about (0,
   * 1).
   */
  @Override
  public PointDouble convert(double x, double y) {
    if (xyMirror) {
      final double xTmp = x;
      x = y;
      y = xTmp;
    }
    double xRes = x * Math.cos(theta) - y * Math.sin(theta);
    double yRes = x * Math.sin(theta) + y * Math.cos(theta);
    return new PointDouble(xRes, yRes);
  }
  
  /**
   * Applies the steps of convert in reverse order, rotating by -theta first and swapping last, so
   * convertInv(convert(p)) gives back p up to rounding.
   */
  @Override
  public PointDouble convertInv(double x, double y) {
    double xRes = x * Math.cos(theta) + y * Math.sin(theta);
    double yRes = -x * Math.sin(theta) + y * Math.cos(theta);
    if (xyMirror) {
      final double xTmp = xRes;
      xRes = yRes;
      yRes = xTmp;
    }
    return new PointDouble(xRes, yRes);

  }
  
  public boolean isXAxisInversed(){
    // Rounds theta to the nearest quarter turn, so theta = π gives 2. floorMod gives a negative
    // turn its place in 0..3: theta = -π/2 gives 3, the same as 3π/2.
    long mod4 = Math.floorMod(Math.round(theta/(Math.PI/2)), 4);
    return (mod4 == 1 ||mod4 == 2);
  }
  
  /**
   * Uses the same quarter-turn rounding as isXAxisInversed, with y reversed at a half or a
   * three-quarter turn, so theta = -π/2 gives 3 and returns true.
   */
  public boolean isYAxisInversed(){
    long mod4 = Math.floorMod(Math.round(theta/(Math.PI/2)), 4);
    return (mod4 == 2 ||mod4 == 3);
  }
  
  /**
   * Unlike floorMod, % keeps the sign, so an odd negative turn gives -1, and the != 0 test still
   * counts it as odd. The result is true when exactly one of "odd quarter turn" and "mirror"
   * holds: theta = π/2 gives true without the mirror and false with it.
   */
  public boolean isXAndYAxisInversed(){
    long mod2 = Math.round(theta/(Math.PI/2))%2;
    return ((mod2 == 0) && xyMirror || (mod2 != 0) && ! xyMirror);
  }
  
  /**
   * Writes the same keys that the JSON constructor reads, so a round trip keeps all three values.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(STAGE_CALIB_ANGLE, theta);
    json.put(STAGE_CALIB_MIRROR, xyMirror);
    json.put(STAGE_CALIB_STATIC_SCALE, staticScale);
    return json;
  }

}
