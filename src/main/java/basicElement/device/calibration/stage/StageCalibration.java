/*
 * Contract for mapping points between two coordinate frames, where implementers supply only the
 * two-coordinate convert and convertInv. The default overloads unpack PointDouble arguments and
 * add variants around an origin: these make the point relative to the origin, map it, then shift
 * the result back by the origin.
 */
package basicElement.device.calibration.stage;

import basicElement.roi.PointDouble;

import java.io.Serializable;

public interface StageCalibration extends Serializable {
  
  default PointDouble convert(PointDouble origin, PointDouble point){
    return convert(origin.getX(), origin.getY(), point.getX(), point.getY());
  }
  
  default PointDouble convert(PointDouble point){
    return convert(point.getX(), point.getY());
  }
  
  /**
   * With origin (10, 10), point (11, 10) and a quarter-turn mapping, the offset (1, 0) maps to (0,
   * 1), which gives (10, 11). The returned point's x and y must be writable for this to work.
   */
  default PointDouble convert(double xOrigin, double yOrigin, double x, double y){
    final PointDouble res = convert(x-xOrigin, y-yOrigin);
    res.x += xOrigin;
    res.y += yOrigin;
    return res;
  }
  
  PointDouble convert(double x, double y);

  default PointDouble convertInv(PointDouble origin, PointDouble point){
    return convertInv(origin.getX(), origin.getY(), point.getX(), point.getY());
  }
  
  default PointDouble convertInv(PointDouble point){
    return convertInv(point.getX(), point.getY());
  }
  
  default PointDouble convertInv(double xOrigin, double yOrigin, double x, double y){
    final PointDouble res = convertInv(x-xOrigin, y-yOrigin);
    res.x += xOrigin;
    res.y += yOrigin;
    return res;
  }
  
  PointDouble convertInv(double x, double y);

  
}
