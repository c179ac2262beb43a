package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.device.NumberDevice;
import basicElement.mda.summary.PresetChannel;
import basicElement.roi.RoiData;

import com.inscoper.api.Status;
import com.inscoper.utils.fx.widgets.DisplayError;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;

import main.application.MainWindow;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Fire on click: the FRAP ROIs the scanner holds for each current camera are fired with the
 * current channel switched to the FRAP mode, as many loops as the repetition device says; the
 * current state is restored afterwards.
 */
public class FrapFireCtrl {

	private FrapFireCtrl() {
	}

	public static Node createFireNode() {
		Button fire = new Button(null, new FontIcon(Ionicons.ION_FLASH));
		fire.setDisable(AllDevices.getFrap() == null || AllDevices.getFrap().getFrap() == null);
		fire.setOnAction(e -> {
			try {
				fireCurrentRois();
			} catch (Exception ex) {
				DisplayError.display(MainWindow.getStage(), ex);
			}
		});
		return fire;
	}

	public static void fireCurrentRois() throws Exception {
		FrapScannerDevice frap = AllDevices.getFrap();
		PresetChannel channel = AllDevices.getCurrentChannel();
		frap.getFrapModeSpecificList().forEach(channel::put);
		NumberDevice repetition = frap.getRepetitionDevice();
		int loops = repetition == null ? 1 : repetition.getValue().intValue();
		Status backUp = AllDevices.getLocalDevicesStatus();
		for (Camera camera : CameraConfigurationCtrl.getCurrentCamera()) {
			List<RoiData> rois = frap.getFrapRois().stream().filter(roi -> camera.getCameraName().equals(roi.getCamera()))
					.map(RoiCameraPosition::getRoi).toList();
			if (!rois.isEmpty()) {
				frap.fire(camera, rois, channel, loops, backUp, false);
			}
		}
	}
}
