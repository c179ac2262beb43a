package view.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.CalibrationManager;

import java.util.Collection;

import javafx.scene.Node;

/**
 * Screen of a calibration: shows the calibration being made for its manager.
 */
public abstract class CalibrationView<T> {

	private final CalibrationManager<T> calibManager;

	protected CalibrationView(CalibrationManager<T> calibManager) {
		this.calibManager = calibManager;
	}

	public CalibrationManager<T> getCalibManager() {
		return calibManager;
	}

	public abstract Node getViewNode();

	/**
	 * Cameras whose images the calibration is made on.
	 */
	public abstract Collection<Camera> getCameras();

	protected abstract CalibrationCtrl<T> getCtrl();
}
