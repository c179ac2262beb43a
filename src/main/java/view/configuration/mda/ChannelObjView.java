/*
 * Shows one channel row: a preset combo, the camera names as plain text, an exposure spinner, a
 * time-filter combo and a remove button that asks the controller to drop this row. The row is
 * built from a ChannelObjSummary, and getSummary builds a new summary from the current widget
 * values; the camera list passes through unchanged.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.displaySettings.TimeUnit;
import basicElement.fxElement.SpinnerDoubleConverter;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelTimeFilterType;
import basicElement.mda.summary.PresetChannel;
import basicElement.unit.UnitConverter;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.mda.ChannelDimensionCtrl;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * One channel of the channel pane: its preset (from the channel library), the cameras taking it
 * and their exposure (µs, shown in ms).
 */
public class ChannelObjView extends HBox {
	private final ComboBox<PresetChannel> channel = new ComboBox<>();
	private final List<String> cameras;
	private final SpinnerDoubleConverter exposure;
	private final ComboBox<ChannelTimeFilterType> timeFilter = new ComboBox<>();

	/** A new channel, taken by the current cameras at the first one's exposure. */
	public ChannelObjView(ChannelDimensionCtrl ctrl) {
		// Defaults come from the first library channel, or a placeholder named "Empty Channel"
		// when the library is empty; from the first current camera's exposure, or 0.0 when there
		// is no camera; and from the ALL time filter.
		this(ctrl, new ChannelObjSummary(Resources.getChannelsManager().getElemsReadOnly().stream().findFirst().orElse(new PresetChannel("Empty Channel")),
				CameraConfigurationCtrl.getCurrentCameraName(),
				CameraConfigurationCtrl.getCurrentCamera().stream().findFirst().map(Camera::getExposure).orElse(0.0), ChannelTimeFilterType.ALL));
	}

	public ChannelObjView(ChannelDimensionCtrl ctrl, ChannelObjSummary summary) {
		super(5);
		getStyleClass().add("channelObj");
		channel.getItems().setAll(Resources.getChannelsManager().getElemsReadOnly());
		// A summary channel that is not in the library list is inserted at the top, so the combo
		// can still show and return it.
		if (!channel.getItems().contains(summary.getChannel()))
			channel.getItems().add(0, summary.getChannel());
		channel.setValue(summary.getChannel());
		cameras = summary.getCameras();
		// The value is in microseconds and is displayed through the ms converter. The increment
		// argument is one millisecond expressed in microseconds.
		exposure = new SpinnerDoubleConverter(0, Double.MAX_VALUE, summary.getExposure(), TimeUnit.ms.toMicroSeconds(1), null, new SimpleObjectProperty<UnitConverter>(TimeUnit.ms));
		timeFilter.getItems().setAll(ChannelTimeFilterType.values());
		timeFilter.setValue(summary.getChanTimeFilterType());
		Button remove = new Button(null, new FontIcon(Ionicons.ION_TRASH_A));
		// The remove button passes this row itself to the controller.
		remove.setOnAction(e -> ctrl.remove(this));
		getChildren().addAll(channel, new Text(String.join(", ", cameras)), exposure, timeFilter, remove);
	}

	public List<String> getCamera() {
		return cameras;
	}

	public double getExposure() {
		return exposure.getValue();
	}

	public ChannelObjSummary getSummary() {
		// Each call builds a new summary from the current combo and spinner values.
		return new ChannelObjSummary(channel.getValue(), cameras, getExposure(), timeFilter.getValue());
	}
}
