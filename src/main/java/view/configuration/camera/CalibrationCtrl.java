package view.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;

import com.inscoper.api.InscoperException;
import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.fx.widgets.DisplayError;

import controller.TabSelecterCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import main.application.MainWindow;

import org.json.JSONException;

import utils.Utilities;

/**
 * Drives a calibration session: while calibrating it follows the images of the acquisition
 * preview for its camera, confirm stores the calibration made for the current discriminant state
 * and saves it, cancel drops it. A change of a discriminant device during the session reloads the
 * calibration stored for the new state (updateCalibration).
 */
public abstract class CalibrationCtrl<T> extends ImageDisplayerBaseCtrl {

	protected final CalibrationManager<T> manager;
	private final CalibrationView<T> view;
	private boolean discriminantListenersAdded = false;

	protected CalibrationCtrl(CalibrationManager<T> manager, CalibrationView<T> view) {
		this.manager = manager;
		this.view = view;
	}

	public abstract T getCurrentCalibration();

	public CalibrationView<T> getView() {
		return view;
	}

	public void startCalibration(String cameraName) {
		setCameraName(cameraName);
		manager.setCalibrating(true);
		setImageDisplayer(TabSelecterCtrl.getPreAcqImgDisplayer());
		if (!discriminantListenersAdded) {
			discriminantListenersAdded = true;
			for (SubDeviceId id : manager.getCalibDiscriminantDevices()) {
				AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, () -> {
					if (manager.isCalibrating() && getMainImageDisplayer() != null) {
						Utilities.runSafe(this::updateCalibration);
					}
				});
			}
		}
	}

	public void confirm() {
		T calib = getCurrentCalibration();
		if (calib != null) {
			try {
				manager.setCalibration(AllDevices.getCamera(getCameraName()), AllDevices.getLocalDevicesStatus(), calib, null);
				manager.saveCalibs();
			} catch (InscoperException | JSONException e) {
				DisplayError.display(MainWindow.getStage(), e);
			}
		}
		endCalibration();
	}

	public void cancel() {
		endCalibration();
	}

	private void endCalibration() {
		setImageDisplayer(null);
		manager.setCalibrating(false);
	}

	/**
	 * Called when the state the calibration depends on changes during the session.
	 */
	protected void updateCalibration() {
		// Nothing by default
	}
}
