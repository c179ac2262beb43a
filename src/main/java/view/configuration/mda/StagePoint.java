/*
 * Represents one stage position in a multi-position list, holding axis values and an optional
 * exposure override per channel. Axis values start in paramMap; initialize lazily builds one
 * DeviceField per controller axis, seeded from paramMap or the device's current value, and once
 * fields exist they replace paramMap as the source for getParameterMap, toString and getData.
 * Custom exposures are kept per ChannelObjView, or under a null key when the channel dimension is
 * inactive, and getData flattens them into a per-image array, the reverse of the PositionObj
 * constructor's unpacking. Static cell factories supply numbering and tag cells for a table.
 */
package view.configuration.mda;

import basicElement.device.SetGetDevice;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.fx.widgets.FilteredTextField;

import controller.configuration.mda.AbstractMultiPositionsCtrl;
import controller.configuration.mda.ChannelDimensionCtrl;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import utils.Utilities;

public class StagePoint extends XyElemView<PositionObj> {

	/**
	 * Null until initialize runs; clear empties it but leaves it non-null, so later getFields
	 * returns an empty map instead of rebuilding.
	 */
	private Map<SubDeviceId, DeviceField<?>> fields;
	private AbstractMultiPositionsCtrl ctrl;
	private Map<SubDeviceId, ChannelElement> paramMap;
	private BooleanProperty customExposureUsed = new SimpleBooleanProperty(false);
	/**
	 * The null key holds the single override used when channels are inactive.
	 */
	private Map<ChannelObjView, Double> customExposure = new HashMap<>();

	/**
	 * The customExposureUsed state and the exposure map are copied.
	 */
	public StagePoint(AbstractMultiPositionsCtrl ctrl, StagePoint stagePoint) {
		super(stagePoint);
		this.ctrl = ctrl;
		// getParameterMap snapshots the source's live fields when they exist, otherwise its stored
		// map.
		this.paramMap = stagePoint.getParameterMap();
		this.customExposureUsed.set(stagePoint.isCustomExposureUsed());
		this.customExposure.putAll(stagePoint.customExposure);
	}

	public StagePoint(AbstractMultiPositionsCtrl ctrl, PositionObj position) {
		super(position);
		this.ctrl = ctrl;
		this.paramMap = position.getAllElements();

		double[] exposurePerChannel = position.getExposurePerChannel();
		customExposureUsed.set(exposurePerChannel != null);

		// The array has one slot per camera of each channel; a channel keeps only its last slot,
		// so channels A (2 cameras) and B (1) with [10, 20, 30] give A=20 and B=30.
		int chanIdx = 0;
		if(customExposureUsed.get()) {
			if(ctrl.getChannels().isActived()) {
				for(ChannelObjView chan : ctrl.getChannels().getData()) {
					for(int i = 0; i < chan.getCamera().size() && chanIdx < exposurePerChannel.length; i++, chanIdx++) {
						customExposure.put(chan, exposurePerChannel[chanIdx]);
					}
				}
			}
			else if(exposurePerChannel.length > 0){
				// With channels inactive, only the first entry is used.
				customExposure.put(null, exposurePerChannel[0]);
			}
		}
	}

	/**
	 * Copies position and axes only; exposure overrides start empty and unused.
	 */
	public StagePoint(StagePoint point) {
		super(point);
		this.ctrl = point.ctrl;
		this.paramMap = point.getParameterMap();
	}

	/**
	 * Runs only while fields is null; values from paramMap win over the device's current value.
	 */
	private void initialize() {
		if(fields == null) {
			this.fields = new HashMap<>();
			for(SetGetDevice device : ctrl.getAxisList()) {
				DeviceField<?> deviceField = device.createSimpleField();
				fields.put(device.getIdentifier(), deviceField);
				if(paramMap != null && paramMap.containsKey(device.getIdentifier())) {
					deviceField.setValue(this.paramMap.get(device.getIdentifier()).getValue());
				}
				else {
					deviceField.setValue(device.getValue());
				}
			}
		}
	}

	public Map<SubDeviceId, DeviceField<?>> getFields() {
		initialize();
		// Only the map is read-only; the DeviceField objects in it can still be changed.
		return Collections.unmodifiableMap(fields);
	}

	@Override
	public void clear() {
		// Each field is cleared before the map is emptied.
		if(fields != null) {
			for(DeviceField<?> field : fields.values()) {
				field.clear();
			}
			fields.clear();
		}
		super.clear();
	}

	@Override
	public String toString() {
		if(fields != null) {
			Map<SubDeviceId, ChannelElement> parameters = new LinkedHashMap<>();
			for(DeviceField<?> field : fields.values()) {
				parameters.put(field.getDevice().getIdentifier(), field.getChannelElement());
			}
			return parameters.toString();
		}
		else if(paramMap != null) {
			return paramMap.toString();
		}
		return "{}";
	}

	@Override
	public PositionObj getData() {
		Map<SubDeviceId, ChannelElement> parameters = getParameterMap();
		double[] exposure = null;
		if(customExposureUsed.get()) {
			if(ctrl.getChannels().isActived()) {
				// Filled in the constructor's order: channels in getData order, one slot per
				// camera, each taking the override or else the channel's own exposure, so A (2
				// cameras, override 20) and B (1 camera, exposure 5) give [20, 20, 5].
				exposure = new double[ctrl.getChannels().imageNbProperty().get()];
				int index = 0;
				for(ChannelObjView chan : ctrl.getChannels().getData()) {
					for(int i = 0; i < chan.getCamera().size(); i++) {
						exposure[index] = customExposure.getOrDefault(chan, chan.getExposure());
						index++;
					}
				}
			}
			else {
				// NaN marks the case where no override was stored under the null key.
				exposure = new double[] {customExposure.getOrDefault(null, Double.NaN)};
			}
		}

		PositionObj positionObj = new PositionObj(getGroupName(), getTag(), parameters, null, isActive());
		positionObj.setExposurePerChannel(exposure);
		return positionObj;
	}

	private Map<SubDeviceId, ChannelElement> getParameterMap() {
		Map<SubDeviceId, ChannelElement> parameters = new HashMap<>();
		if(fields != null) {
			for(DeviceField<?> field : fields.values()) {
				parameters.put(field.getDevice().getIdentifier(), field.getChannelElement());
			}
		}
		else if(paramMap != null) {
			parameters.putAll(paramMap);
		}
		return parameters;
	}

	public DeviceField<?> getDeviceField(SubDeviceId id) {
		initialize();
		return fields.get(id);
	}

	public double getValueDouble(SubDeviceId id) {
		// Requires a known axis id whose value is a Number; otherwise the lookup or cast throws.
		return Number.class.cast(getDeviceField(id).getValue()).doubleValue();
	}

	public BooleanProperty customExposureUsedPorperty() {
		return customExposureUsed;
	}

	public boolean isCustomExposureUsed() {
		return customExposureUsed.get();
	}

	public void setCustomExposureUsed(boolean customExposureUsed) {
		this.customExposureUsed.set(customExposureUsed);
	}

	public Map<ChannelObjView, Double> getCustomExposure() {
		return customExposure;
	}

	public ChannelDimensionCtrl getChannels() {
		return ctrl.getChannels();
	}

	public static ObservableValue<Text> numCellFactory(StagePoint value) {
		Text text = new Text();
		// Numbering is 1-based: index 0 in group "A" at sub-index 2 shows "1. A-3", and without a
		// group just "1"; the binding updates on any of the three properties.
		text.textProperty().bind(Bindings.createStringBinding(() -> {
			if(value.getGroupName() != null)
				return value.getGlobalIdx()+1 + ". " + value.getGroupName() + "-" + (value.getGroupSubIdx() + 1);
			else return String.valueOf(value.getGlobalIdx()+1);
		}, value.globalIdxProperty(), value.groupNameProperty(), value.groupSubIdxProperty()));

		return new SimpleObjectProperty<>(text);
	}

	public static ObservableValue<TextField> tagCellFactory(StagePoint value) {
		// The filter rejects characters invalid in file names, and the bidirectional binding
		// writes edits straight into the point's tag.
		FilteredTextField tagField = new FilteredTextField(Utilities.INVALID_FILE_CHARACTERS, true);
		tagField.textProperty().bindBidirectional(value.tagProperty());

		return new SimpleObjectProperty<>(tagField);
	}

}
