/*
 * Edits a stack along one numeric device. Five number fields share one unit property, and each
 * field's value change is forwarded to its own controller callback so the controller can recompute
 * the related fields. Locate buttons ask the controller to read the device's value into min, max
 * or centre, and navigate buttons move the device to the field's value. Changes are ignored until
 * setCtrl installs a controller. refreshJoystickPane swaps in a field for the chosen device, and
 * clear releases that field.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.fxElement.SpinnerDoubleConverter;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.mda.summary.StackOrderMode;
import basicElement.unit.UnitConverter;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.fx.widgets.SpinnerInteger;

import controller.configuration.mda.AbstractDeviceMinMaxDimensionCtrl;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The stack pane of a numeric device: min and max, or centre and range, with step and count; each
 * value can take the device's current value or move the device there. Edits go to the controller.
 */
public class DeviceMinMaxDimensionView extends MdaPane {
	/**
	 * Every number field is limited to the range -1e12 to +1e12.
	 */
	private static final double LIMIT = 1e12;
	/**
	 * Shared by all five number fields, so setting it changes how every one of them displays.
	 */
	private final ObjectProperty<UnitConverter> unit = new SimpleObjectProperty<>();
	private final SpinnerDoubleConverter min = numberField();
	private final SpinnerDoubleConverter max = numberField();
	private final SpinnerDoubleConverter average = numberField();
	private final SpinnerDoubleConverter range = numberField();
	private final SpinnerDoubleConverter step = numberField();
	/**
	 * The count starts at 1, so a stack always has at least one value.
	 */
	private final SpinnerInteger nbValue = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
	private final RadioButton minMaxMode = new RadioButton();
	private final RadioButton centerMode = new RadioButton();
	private final CheckBox centerFirst = new CheckBox();
	private final ComboBox<StackOrderMode> stackOrderMode = new ComboBox<>();
	private final StackPane joystickPane = new StackPane();
	private DeviceField<?> deviceField;
	private AbstractDeviceMinMaxDimensionCtrl<?> ctrl;

	public DeviceMinMaxDimensionView() {
		ToggleGroup mode = new ToggleGroup();
		minMaxMode.setToggleGroup(mode);
		centerMode.setToggleGroup(mode);
		// Both radios share one toggle group, so only one mode is selected at a time; min/max is
		// the default.
		minMaxMode.setSelected(true);
		stackOrderMode.getItems().setAll(StackOrderMode.values());
		stackOrderMode.setValue(StackOrderMode.MIN_TO_MAX);

		// Each listener goes through call, so setter calls made before setCtrl are ignored.
		// Because the setters below fire these same listeners, a controller callback that sets
		// another field also triggers that field's callback.
		min.valueProperty().addListener((obs, ov, nv) -> call(() -> ctrl.minMaxFieldsChanged()));
		max.valueProperty().addListener((obs, ov, nv) -> call(() -> ctrl.minMaxFieldsChanged()));
		average.valueProperty().addListener((obs, ov, nv) -> call(() -> ctrl.averageChanged()));
		range.valueProperty().addListener((obs, ov, nv) -> call(() -> ctrl.rangeChanged()));
		step.valueProperty().addListener((obs, ov, nv) -> call(() -> ctrl.stepChanged()));
		nbValue.valueProperty().addListener((obs, ov, nv) -> call(() -> ctrl.nbValueChanged()));

		GridPane grid = new GridPane();
		grid.getStyleClass().add("paramGrid");
		grid.setHgap(5);
		grid.setVgap(5);
		// These lambdas read ctrl when clicked, not when built, and navigate moves the device to
		// the min field's value at that moment.
		grid.addRow(0, minMaxMode, new FontIcon(Ionicons.ION_ARROW_DOWN_C), min, button(Ionicons.ION_ANDROID_LOCATE, () -> ctrl.updateMinValue()), button(Ionicons.ION_NAVIGATE, () -> ctrl.goToValue(getMinValue())));
		grid.addRow(1, new StackPane(), new FontIcon(Ionicons.ION_ARROW_UP_C), max, button(Ionicons.ION_ANDROID_LOCATE, () -> ctrl.updateMaxValue()), button(Ionicons.ION_NAVIGATE, () -> ctrl.goToValue(getMaxValue())));
		grid.addRow(2, centerMode, new FontIcon(Ionicons.ION_ASTERISK), average, button(Ionicons.ION_ANDROID_LOCATE, () -> ctrl.updateCenterValue()), button(Ionicons.ION_NAVIGATE, () -> ctrl.goToValue(getAverageValue())));
		// The empty StackPane fills column 0 so the icons stay aligned under the radio buttons.
		grid.addRow(3, new StackPane(), new FontIcon(Ionicons.ION_ARROW_RESIZE), range);
		grid.addRow(4, new StackPane(), new FontIcon(Ionicons.ION_ARROW_SWAP), step);
		grid.addRow(5, new StackPane(), new FontIcon(Ionicons.ION_IMAGES), nbValue);
		grid.addRow(6, new StackPane(), new FontIcon(Ionicons.ION_SHUFFLE), new HBox(5, stackOrderMode, centerFirst));
		// The validate button goes in column 2, the column of the value fields, below the last
		// row.
		grid.add(getValidateBtn(), 2, 7);
		getRoot().getChildren().addAll(new HBox(10, grid, joystickPane));
	}

	private SpinnerDoubleConverter numberField() {
		// Each number field starts at 0 and is bound to the shared unit property.
		return new SpinnerDoubleConverter(-LIMIT, LIMIT, 0, 1, null, unit);
	}

	private Button button(Ionicons icon, Runnable action) {
		Button button = new Button(null, new FontIcon(icon));
		button.setOnAction(e -> action.run());
		return button;
	}

	/**
	 * Without a controller, the change is dropped.
	 */
	private void call(Runnable ctrlCall) {
		if (ctrl != null)
			ctrlCall.run();
	}

	public void setCtrl(AbstractDeviceMinMaxDimensionCtrl<?> ctrl) {
		this.ctrl = ctrl;
	}

	/** Shows the field of the stacked device, to move it by hand. */
	public void refreshJoystickPane(SubDeviceId deviceId) {
		// The previous field is cleared before it is dropped. A null id or an id that AllDevices
		// does not resolve leaves the pane empty.
		if (deviceField != null)
			deviceField.clear();
		deviceField = null;
		Device device = deviceId == null ? null : AllDevices.getDevice(deviceId);
		if (device != null) {
			deviceField = device.createDeviceField();
			// Synchronised at once, so the field opens on the device's current value.
			deviceField.synchronizeWithDevice();
		}
		Node node = deviceField == null ? null : deviceField.getLabelAndFieldNode();
		if (node == null)
			joystickPane.getChildren().clear();
		else
			joystickPane.getChildren().setAll(node);
	}

	public ObservableValue<? extends Number> nbValueProperty() {
		return nbValue.valueProperty();
	}

	public double getMinValue() {
		return min.getValue();
	}

	public void setMinValue(double value) {
		min.setValue(value);
	}

	public double getMaxValue() {
		return max.getValue();
	}

	public void setMaxValue(double value) {
		max.setValue(value);
	}

	public double getAverageValue() {
		return average.getValue();
	}

	public void setAverage(double value) {
		average.setValue(value);
	}

	public double getRange() {
		return range.getValue();
	}

	public void setRange(double value) {
		range.setValue(value);
	}

	public double getStep() {
		return step.getValue();
	}

	public void setStep(double value) {
		step.setValue(value);
	}

	public int getNbValue() {
		return nbValue.getValue();
	}

	public void setNbValue(int value) {
		nbValue.setValue(value);
	}

	/** True when the stack is set by its ends (the min/max mode), false by its centre and range. */
	public boolean useMinMax() {
		return minMaxMode.isSelected();
	}

	/**
	 * Selecting one radio in the group deselects the other.
	 */
	public void setUseMinMax(boolean useMinMax) {
		(useMinMax ? minMaxMode : centerMode).setSelected(true);
	}

	public boolean isCenterFirst() {
		return centerFirst.isSelected();
	}

	public void setCenterFirst(boolean value) {
		centerFirst.setSelected(value);
	}

	public StackOrderMode getStackOrderMode() {
		return stackOrderMode.getValue();
	}

	public void setStackOrderMode(StackOrderMode mode) {
		stackOrderMode.setValue(mode);
	}

	public ObjectProperty<UnitConverter> unitProperty() {
		return unit;
	}

	public void setUnit(UnitConverter unit) {
		this.unit.set(unit);
	}

	@Override
	public void clear() {
		// Clears the error message and also releases the current device field.
		super.clear();
		if (deviceField != null)
			deviceField.clear();
	}
}
