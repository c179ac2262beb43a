package view.configuration.camera;

import controller.configuration.camera.SnapAndLiveCtrl;

import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.BackgroundExecutor;
import utils.Utilities;

public class CameraConfiguration {

	private CameraConfiguration() {
	}

	/**
	 * Snap and live buttons of the current snap/live controller; the live button follows the live
	 * state. The camera work runs off the FX thread.
	 *
	 * @param saveSnap whether a snap is also saved
	 */
	public static Pane createSnapLivePane(boolean saveSnap) {
		Button snapBtn = new Button();
		snapBtn.setGraphic(new FontIcon(Ionicons.ION_IOS_CAMERA));
		snapBtn.setOnAction(e -> BackgroundExecutor.execute(() -> SnapAndLiveCtrl.getCurrent().snap(saveSnap)));

		ToggleButton liveBtn = new ToggleButton();
		liveBtn.setGraphic(new FontIcon(Ionicons.ION_IOS_VIDEOCAM));
		liveBtn.setSelected(SnapAndLiveCtrl.isLiveRunning());
		SnapAndLiveCtrl.runningLiveProperty().addListener((obs, ov, nv) -> Utilities.runSafe(() -> liveBtn.setSelected(nv)));
		liveBtn.setOnAction(e -> {
			boolean start = liveBtn.isSelected();
			BackgroundExecutor.execute(() -> {
				if (start) {
					SnapAndLiveCtrl.getCurrent().startLive();
				} else {
					SnapAndLiveCtrl.getCurrent().stopLive();
				}
				Utilities.runSafe(() -> liveBtn.setSelected(SnapAndLiveCtrl.isLiveRunning()));
			});
		});

		HBox pane = new HBox(snapBtn, liveBtn);
		pane.getStyleClass().add("snapLivePane");
		return pane;
	}
}
