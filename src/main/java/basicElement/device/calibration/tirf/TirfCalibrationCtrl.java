/*
 * Controller for the TIRF calibration screen. It loads the stored calibration for the chosen
 * camera into the view when a calibration starts or is updated. Whenever the calibration or the
 * current point changes, it drives the FRAP scanner to the view's current point. Image display
 * goes through a zoomable viewer bound to the view's image.
 */
package basicElement.device.calibration.tirf;

import basicElement.device.AllDevices;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;

import com.inscoper.api.InscoperException;

import view.configuration.camera.CalibrationCtrl;

public class TirfCalibrationCtrl extends CalibrationCtrl<TirfCalibration> {

	private ZoomableImageViewCtrl ivCtrl;

	public TirfCalibrationCtrl(TirfCalibrationManager manager, TirfCalibrationView view) {
		super(manager, view);
		ivCtrl = new ZoomableImageViewCtrl(view.getIv());
		ivCtrl.setImageDisplayer(this);
	}

	@Override
	public TirfCalibration getCurrentCalibration() {
		return getView().getCalibration();
	}

	@Override
	public void confirm() {
		super.confirm();
		calibrationEnded();
	}

	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		// If loading fails, the exception is printed and the view starts with a null calibration.
		TirfCalibration calibration = null;
		try {
			calibration = manager.getCalibration(AllDevices.getCamera(cameraName), AllDevices.getLocalDevicesStatus());
		} catch (InscoperException e) {
			e.printStackTrace();
		}
		getView().startCalibration(AllDevices.getCamera(cameraName), calibration);
	}

	@Override
	public void cancel() {
		super.cancel();
		calibrationEnded();
	}

	/**
	 * Empty; confirm and cancel call it after their superclass step.
	 */
	private static void calibrationEnded() {

	}

	@Override
	public TirfCalibrationView getView() {
		return (TirfCalibrationView) super.getView();
	}

	public void currentCalibChanged() {
		processCalibChanged();
	}

	public void currentPointChanged() {
		processCalibChanged();
	}

	/**
	 * The offset and gain lists must each hold two entries here, otherwise get throws.
	 */
	private void processCalibChanged() {
		getView().exportOffsetAndGain();
		TirfCalibration currentCalib = getView().getCalibration();
		double offsetX = currentCalib.getOffset().get(0);
		double offsetY = currentCalib.getOffset().get(1);
		double gainX = currentCalib.getGain().get(0);
		double gainY = currentCalib.getGain().get(1);
		PointDouble currentPoint = getView().getCurrentPoint();
		if (currentPoint != null) {
			// Maps the normalized point onto the scanner's 16-bit range
			int amp = 65535;
			// With gain 1 and offset 0, x = 0.5 gives 0 + 32767 = 32767, and x = 1 gives 32767 +
			// 32767 = 65534.
			AllDevices.getFrap().getFrapHereDevice().setValue(new PointInt(
					(int) (((currentPoint.getX() - 0.5) * gainX + offsetX) * amp + 0) + amp / 2,
					(int) (((currentPoint.getY() - 0.5) * gainY + offsetY) * amp + 0) + amp / 2));
		}

	}

	/**
	 * Reloads this camera's calibration from the manager and restarts the view with it; any
	 * failure is printed.
	 */
	@Override
	protected void updateCalibration() {
		super.updateCalibration();
		try {
			getView().startCalibration(AllDevices.getCamera(this.getCameraName()),
					manager.getCalibration(AllDevices.getCamera(this.getCameraName()), AllDevices.getLocalDevicesStatus()));
		} catch (InscoperException e) {
			e.printStackTrace();
		}
	}
}
