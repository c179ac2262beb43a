/*
 * Builds the controls of one stored position and turns them back into a new PositionObj. Fields
 * are kept by axis id in insertion order, so the coordinate boxes follow the order of the axis
 * list. Both buttons act on the stage through DeviceUtils.
 */
package veltaLio.view.simplifiedView2;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.DeviceUtils;
import basicElement.device.SetGetDevice;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.graph.ParamEditionFields;
import com.inscoper.utils.fx.widgets.Switcher;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * One table row for a position of a Position loop node: whether it is taken, one field per axis
 * (the stored value, else the device's), a button moving the stage there and one taking the
 * stage's current values. getPosition builds the position from the fields.
 */
public class PositionsParamEditionFields implements ParamEditionFields {
	private final String name;
	private final PositionObj position;
	private final AxisEditorParams axis;
	private final Switcher active;
	private final Map<SubDeviceId, DeviceField<?>> fields = new LinkedHashMap<>();
	private final HBox coordinates = new HBox();
	private final Button gotoBtn = new Button(null, new FontIcon(Ionicons.ION_NAVIGATE));
	private final Button getBtn = new Button(null, new FontIcon(Ionicons.ION_LOCATION));

	public PositionsParamEditionFields(String name, PositionObj position, AxisEditorParams axis) {
		this.name = name;
		this.position = position;
		// A null axis set falls back to the default axes from DeviceUtils.
		this.axis = axis == null ? DeviceUtils.getDefaultAxis() : axis;
		active = new Switcher(position.isActive());
		for (SubDeviceId id : this.axis.getAllAxis()) {
			Device device = AllDevices.getDevice(id);
			// Only SetGetDevice axes get a field. Other axes are not shown, and getPosition does
			// not overwrite them.
			if (device instanceof SetGetDevice) {
				DeviceField<?> field = device.createSimpleField();
				ChannelElement element = position.get(id);
				// An axis missing from the stored position shows the device's current value
				// instead.
				field.setValue(element != null ? element.getValue() : device.getValue());
				fields.put(id, field);
				coordinates.getChildren().add(field.getFieldNode());
			}
		}
		coordinates.getStyleClass().add("tileCoordinateFields");
		gotoBtn.getStyleClass().add("button-secondary");
		// The target is read from the fields at click time, so edits not yet saved are used.
		gotoBtn.setOnAction(e -> DeviceUtils.setPresetDevice(getPosition()));
		getBtn.getStyleClass().add("button-secondary");
		getBtn.setOnAction(e -> {
			PositionObj current = DeviceUtils.updateAndCreatePositionObj(this.axis);
			fields.forEach((id, field) -> {
				// Axes that the current stage position lacks keep their field value.
				if (current.get(id) != null)
					field.setValue(current.get(id).getValue());
			});
		});
	}

	public PositionObj getPosition() {
		// Starts from the stored elements, group, tag and exposures, with the switch's active
		// state. put then overwrites each edited axis with its field's value.
		PositionObj res = new PositionObj(position.getGroupName(), position.getTag(), position.getAllElements(), position.getExposurePerChannel(), active.isSelected());
		fields.values().forEach(field -> res.put(field.getChannelElement()));
		return res;
	}

	public Switcher getActive() {
		return active;
	}

	public String getName() {
		return name;
	}

	public String getGroupName() {
		return position.getGroupName();
	}

	public HBox getCoordinates() {
		return coordinates;
	}

	public Button getGotoBtn() {
		return gotoBtn;
	}

	public Button getGetBtn() {
		return getBtn;
	}
}
