package view.configuration.camera;

import controller.configuration.camera.SnapAndLiveCtrl;

import javafx.collections.FXCollections;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.BackgroundExecutor;
import utils.Utilities;

public class CameraConfiguration {

	private CameraConfiguration() {
	}

	/**
	 * The snap/live controllers the licence allows (the default first), and snap and live buttons
	 * of the chosen one; the live button follows the live state and stops the running live. The
	 * camera work runs off the FX thread.
	 *
	 * @param saveSnap whether a snap is also saved
	 */
	public static Pane createSnapLivePane(boolean saveSnap) {
		ComboBox<SnapAndLiveCtrl> snapLives = new ComboBox<>(FXCollections.observableArrayList(SnapAndLiveCtrl.getSnapLiveList()));
		snapLives.setValue(SnapAndLiveCtrl.getCurrent());
		snapLives.setConverter(new StringConverter<>() {
			@Override
			public String toString(SnapAndLiveCtrl snapLive) {
				return snapLive == null ? null : snapLive.getId();
			}

			@Override
			public SnapAndLiveCtrl fromString(String string) {
				return null;
			}
		});

		Button snapBtn = new Button();
		snapBtn.setGraphic(new FontIcon(Ionicons.ION_IOS_CAMERA));
		snapBtn.setOnAction(e -> {
			SnapAndLiveCtrl snapLive = snapLives.getValue();
			BackgroundExecutor.execute(() -> snapLive.snap(saveSnap));
		});

		ToggleButton liveBtn = new ToggleButton();
		liveBtn.setGraphic(new FontIcon(Ionicons.ION_IOS_VIDEOCAM));
		liveBtn.setSelected(SnapAndLiveCtrl.isLiveRunning());
		SnapAndLiveCtrl.runningLiveProperty().addListener((obs, ov, nv) -> Utilities.runSafe(() -> liveBtn.setSelected(nv)));
		liveBtn.setOnAction(e -> {
			boolean start = liveBtn.isSelected();
			SnapAndLiveCtrl snapLive = snapLives.getValue();
			BackgroundExecutor.execute(() -> {
				if (start) {
					snapLive.startLive();
				} else {
					SnapAndLiveCtrl.getCurrent().stopLive();
				}
				Utilities.runSafe(() -> liveBtn.setSelected(SnapAndLiveCtrl.isLiveRunning()));
			});
		});

		HBox pane = new HBox(snapLives, snapBtn, liveBtn);
		pane.getStyleClass().add("snapLivePane");
		return pane;
	}
}
