/*
 * Generates the TIRF ring polygon from the mode, its calibration and the status. Each point is
 * rounded to integer scanner units, and the points are turned into shape functions with the mode's
 * calibration index, looked up without a camera.
 */
package basicElement.device;

import basicElement.device.calibration.tirf.TirfCalibration;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;
import basicElement.roi.RoiDataPolygon;

import com.inscoper.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * The TIRF ring of the current mode, angle and depth, in scanner units.
 */
public class RoiIldaParametersGeneratorTirf extends RoiIldaParametersGenerator {

	private final Status status;
	private final IldaTirfMode mode;
	private final TirfCalibration calibration;

	public RoiIldaParametersGeneratorTirf(Status status, IldaTirfMode mode, TirfCalibration calibration) {
		this.status = status;
		this.mode = mode;
		this.calibration = calibration;
	}

	@Override
	protected RoiIldaFunctionList createRoiFctList() {
		RoiDataPolygon roi = mode.generateRoi(calibration, status);
		List<PointInt> points = new ArrayList<>();
		for (PointDouble p : roi.getRealPoints()) {
			// Math.round rounds halves upward: 10.5 gives 11 and -10.5 gives -10.
			points.add(new PointInt((int) Math.round(p.x), (int) Math.round(p.y)));
		}
		return createShapeFunctions(mode, false, points, mode.getCalibrationIndex(null, status));
	}
}
