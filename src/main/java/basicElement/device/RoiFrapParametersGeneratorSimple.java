/*
 * Converts a ROI drawn on a camera image into scanner functions. Each real point is multiplied by
 * the camera binning, shifted by the calibration offset, divided by the calibration binning and
 * rounded. The points are then passed to createShapeFunctions with the calibration index. Without
 * a camera, the offset is zero and both binnings are 1, so the points are only rounded.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataEllipse;

import com.inscoper.api.Status;
import com.inscoper.utils.number.parser.NumberParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A ROI drawn on a camera image: its pixels are moved into the frame of the mode's calibration
 * (camera binning, then calibration offset and binning). A ROI without camera is already in
 * scanner units.
 */
public class RoiFrapParametersGeneratorSimple extends RoiIldaParametersGenerator {

	private final Status status;
	private final Camera camera;
	private final IldaMode mode;
	private final RoiData roi;

	public RoiFrapParametersGeneratorSimple(Status status, Camera camera, IldaMode mode, RoiData roi) {
		this.status = status;
		this.camera = camera;
		this.mode = mode;
		this.roi = roi;
	}

	@Override
	protected RoiIldaFunctionList createRoiFctList() {
		PointInt offset = new PointInt(0, 0);
		int binning = 1;
		int calibBinning = 1;
		if (camera != null) {
			offset = mode.getCalibrationOffset(camera, status);
			// Binnings below 1 are raised to 1, which also rules out a division by zero.
			calibBinning = Math.max(1, mode.getCalibrationBinning(camera, status));
			Device binningDevice = camera.getBinningDevice();
			if (binningDevice != null && binningDevice.getStringValue() != null) {
				binning = Math.max(1, NumberParser.parseFirstInt(binningDevice.getStringValue()));
			}
		}
		List<PointInt> points = new ArrayList<>();
		for (PointDouble p : roi.getRealPoints()) {
			// Example: point (100.4, 50), camera binning 2, offset (10, 20) and calibration
			// binning 2 give ((200.8 - 10) / 2, (100 - 20) / 2) = (95.4, 40), rounded to (95, 40).
			points.add(new PointInt((int) Math.round((p.x * binning - offset.x) / calibBinning),
					(int) Math.round((p.y * binning - offset.y) / calibBinning)));
		}
		return createShapeFunctions(mode, roi instanceof RoiDataEllipse, points, mode.getCalibrationIndex(camera, mode.getDiscriminantStatus(status)));
	}
}
