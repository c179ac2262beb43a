package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.deviceManager.DeviceManager;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ObjectiveMetadatas;
import basicElement.io.MMTags;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.PresetDevice;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.unit.UnitConverter;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.InscoperException;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.logger.Logger;
import com.inscoper.utils.number.parser.NumberParser;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ObjectProperty;

import main.application.Resources;

import org.json.JSONObject;

import test.configGenerator.device.data.SampleWavelength;

import view.displaySettings.ObjectiveMetadataView;
import view.displaySettings.OtherSettings;
import view.displaySettings.WavelengthSettingsView;

/**
 * Class that handle the operation on the devices using pre configuration
 * 
 *
 */
public class DeviceUtils {

	/**
	 * Empty private constructor
	 */
	private DeviceUtils() {
	}

	/**
	 * Compute the size per pixel in micrometer
	 * 
	 * @param camera               the {@link Camera} object
	 * @param useCalibCompensation true if the correction with the calibration will be used
	 * @return the size per pixel in micrometer
	 */
	public static double computeUnitPerPixelUm(Camera camera, boolean useCalibCompensation) {
		return computeUnitPerPixelUm(camera, null, null, useCalibCompensation);
	}

	/**
	 * Compute the size per pixel in micrometer
	 * 
	 * @param camera the {@link Camera} object
	 * @return the size per pixel in micrometer
	 */
	public static double computeUnitPerPixelUm(Camera camera) {
		return computeUnitPerPixelUm(camera, null, null);
	}

	/**
	 * Compute the size per pixel in micrometer
	 * 
	 * @param camera the {@link Camera} object
	 * @param calib  the {@link MosaicCalibration} object
	 * @return the size per pixel in micrometer
	 */
	public static double computeUnitPerPixelUm(Camera camera, MosaicCalibration calib) {
		// Skips the axis lookup and uses the given calibration, with compensation on.
		return computeUnitPerPixelUm(camera, null, null, calib, true);
	}

	/**
	 * Compute the size per pixel in micrometer
	 * 
	 * @param camera   the {@link Camera} object
	 * @param chan     the preset channel ({@link PresetChannel})
	 * @param imageTag the image tag ({@link JSONObject})
	 * @return the size per pixel in micrometer
	 */
	public static double computeUnitPerPixelUm(Camera camera, PresetChannel chan, JSONObject imageTag) {
		return computeUnitPerPixelUm(camera, chan, imageTag, true);
	}

	/**
	 * Compute the size per pixel in micrometer
	 * 
	 * @param camera             the {@link Camera} object
	 * @param chan               the preset channel ({@link PresetChannel})
	 * @param imageTag           the image tag ({@link JSONObject})
	 * @param useCalibCompensation true if the correction with the calibration will be used
	 * @return the size per pixel in micrometer
	 */
	public static double computeUnitPerPixelUm(Camera camera, PresetChannel chan, JSONObject imageTag, boolean useCalibCompensation) {
		// get the axis
		AxisEditorParams axis = MMTags.getAxis(imageTag);
		// Null tags or tags without axis info fall back to the default stage axes.
		if (null == axis) {
			axis = getDefaultAxis();
		}

		SubDeviceId xAxis = axis.getxAxis();
		SubDeviceId yAxis = axis.getyAxis();

		// A null channel, or axes that are not the default stage's, give the identity calibration.
		MosaicCalibration stageCalib = getMosaicCalibration(xAxis, yAxis, camera, chan);
		return computeUnitPerPixelUm(camera, chan, imageTag, stageCalib, useCalibCompensation);
	}

	/**
	 * Compute the size per pixel in micrometer
	 * 
	 * @param camera             the {@link Camera} object
	 * @param chan               the preset channel ({@link PresetChannel})
	 * @param imageTag           the image tag ({@link JSONObject})
	 * @param stageCalib         the stage calibration
	 * @param useCalibCompensation true if the calibration should be used, false otherwise
	 * @return the size per pixel in micrometer
	 */
	public static double computeUnitPerPixelUm(Camera camera, PresetChannel chan, JSONObject imageTag, MosaicCalibration stageCalib, boolean useCalibCompensation) {
		// Binning defaults to 1 and pixel size to 0, so a null camera always gives 0.
		int binning = 1;
		double pixelSize = 0;
		if (null != camera) {
			pixelSize = camera.getPixelSize();
			try {
				// TODO get the binning with camera
				if (null == imageTag) {
					// get binning without tags
					String binningString = null;
					Device binningProperty = camera.getBinningDevice();
					if (null != binningProperty) {
						binningString = binningProperty.getStringValue();
						if (null != binningString)
							binning = NumberParser.parseNatural(binningString);
					}
				} else {
					binning = MMTags.getBinning(imageTag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		double scaling;

		// use object compensation factor to scale compensation
		if (useCalibCompensation && stageCalib != null) {
			scaling = stageCalib.getStaticScale();
		} else {
			scaling = 1d;
		}

		// Inverse scalers multiply the scaling and the multiplying scalers below divide it. A
		// scaler without a value sets 0 and stops the loop. A parse error sets 0 but the loop
		// continues, and later factors keep it at 0 or make it NaN, which still fails the check
		// below.
		for (Device scaler : AllDevices.getImageScalersInv()) {
			Object value = getDeviceValue(chan, scaler);
			if (null != value) {
				try {
					scaling *= NumberParser.parseDouble(value);
				} catch (NumberFormatException e) {
					Logger.log(ELogLevel.LOG_ERROR, "Cannot parse number : " + value);
					scaling = 0;
				}
			} else {
				scaling = 0;
				break;
			}
		}
		for (Device scaler : AllDevices.getImageScalersMult()) {
			Object value = getDeviceValue(chan, scaler);
			if (null != value) {
				try {
					scaling /= NumberParser.parseDouble(value);
				} catch (NumberFormatException e) {
					Logger.log(ELogLevel.LOG_ERROR, "Cannot parse number : " + value);
					scaling = 0;
				}
			} else {
				scaling = 0;
				break;
			}
		}

		// A zero or negative scaling means a scaler had no value or could not be parsed, so 0 is
		// returned instead of dividing. For example, with pixel size 6.5, binning 2, a static
		// scale of 1 and one inverse scaler at 40, the result is 13 / 40 = 0.325 µm.
		if (scaling > 0) {
			double unitPerPixel = (binning * pixelSize) / scaling;
			// Clamps a negative pixel size to 0.
			return (unitPerPixel > 0 ? unitPerPixel : 0);
		} else {
			return 0;
		}
	}

	/**
	 * Get the JSON value of a scaler device, taken from the channel if it defines
	 * one, else from the device itself
	 */
	private static Object getDeviceValue(PresetChannel chan, Device scaler) {
		Object value;
		// A value stored in the channel wins over the device's current value. Both are converted
		// to their JSON form before parsing.
		if (null != chan && chan.get(scaler.getIdentifier()) != null) {
			value = scaler.valueToJson(chan.get(scaler.getIdentifier()).getValue());
		} else {
			value = scaler.valueToJson(scaler.getValue());
		}
		return value;
	}

	/**
	 * Set a preset device
	 * 
	 * @param preset the preset to set
	 */
	public static void setPresetDevice(PresetDevice<?> preset) {
		setPresetDevice(preset, false);
	}

	/**
	 * Set a preset device
	 * 
	 * @param preset the preset to set
	 * @param wait   if it will wait for the commit of the values
	 */
	public static void setPresetDevice(PresetDevice<?> preset, boolean wait) {
		// Devices are grouped by device id so that each physical device gets one combined commit.
		Map<String, List<Device>> mapPerDevice = new HashMap<>();

		for (ChannelElement elem : preset.getAllElements().values()) {
			Device device = AllDevices.getDevice(elem.getId());
			// Unknown ids and unused elements are skipped. Values are set here and committed
			// below, one group at a time.
			if (null != device && elem.isUsed()) {
				mapPerDevice.computeIfAbsent(device.getIdentifier().getDeviceId(), k -> new ArrayList<Device>()).add(device);
				device.setValue(elem.getValue(), false);
			}
		}

		if (wait) {
			// With wait, each group's commit blocks before the next group starts.
			for (List<Device> devices : mapPerDevice.values()) {
				DeviceManager.combinedCommitLocalValueAndWait(devices);
			}
		} else {
			for (List<Device> devices : mapPerDevice.values()) {
				DeviceManager.combinedCommitLocalValue(devices);
			}
		}
	}

	/**
	 * Create a position object from the current values of the axis devices
	 * 
	 * @param axis the axis to read, the default axis if null
	 * @return the created {@link PositionObj}
	 */
	public static PositionObj createPositionObj(AxisEditorParams axis) {
		if (null == axis) {
			axis = getDefaultAxis();
		}

		PositionObj positionObj = new PositionObj();
		for (SubDeviceId deviceId : axis.getAllAxis()) {
			Device device = AllDevices.getDevice(deviceId);
			if (null != device) {
				// Axes without a matching device are left out of the position.
				positionObj.put(deviceId, device.getValue());
			}
		}

		return positionObj;
	}

	/**
	 * Update the axis devices values and create a position object from them
	 * 
	 * @param axis the axis to read, the default axis if null
	 * @return the created {@link PositionObj}, empty on error
	 */
	public static PositionObj updateAndCreatePositionObj(AxisEditorParams axis) {
		if (null == axis) {
			axis = getDefaultAxis();
		}

		try {
			// update axis
			List<Device> devices = new ArrayList<>();

			for (SubDeviceId deviceId : axis.getAllAxis()) {
				Device device = AllDevices.getDevice(deviceId);
				if (null != device) {
					devices.add(device);
				}
			}

			// The values are refreshed before reading, so the position reflects the hardware. Any
			// failure returns an empty PositionObj instead of throwing.
			DeviceManager.combinedUpdateLocalValueAndWait(devices);

			// set positionObj
			return createPositionObj(axis);
		} catch (Exception e) {
			e.printStackTrace();
			return new PositionObj();
		}
	}

	/**
	 * @return the default channels x axis
	 */
	public static SubDeviceId getDefaultXAxis() {
		// TODO someday allow multiple stages and multiple axis
		Stage stage = getDefaultStage();
		if (null != stage && null != stage.getXAxis()) {
			return stage.getXAxis().getIdentifier();
		} else {
			return null;
		}
	}

	/**
	 * @return the default stage
	 */
	public static Stage getDefaultStage() {
		Collection<Stage> stages = AllDevices.getStages();
		// The default stage is whichever stage the collection yields first, so it depends on that
		// collection's order.
		return stages.isEmpty() ? null : stages.iterator().next();
	}

	/**
	 * @return the default channels y axis
	 */
	public static SubDeviceId getDefaultYAxis() {
		// TODO someday allow multiple stages and multiple axis
		Stage stage = getDefaultStage();
		if (null != stage && null != stage.getYAxis()) {
			return stage.getYAxis().getIdentifier();
		} else {
			return null;
		}
	}

	/**
	 * @return the default channels z axis
	 */
	public static SubDeviceId getDefaultFocusAxis() {
		if (null != AllDevices.getFocus()) {
			return AllDevices.getFocus().getIdentifier();
		} else {
			return null;
		}
	}

	/**
	 * @return the default channels secondary z axis
	 */
	public static List<SubDeviceId> getDefaultOtherAxis() {
		List<SubDeviceId> other = new ArrayList<>();

		Stage stage = getDefaultStage();
		if (null != stage) {
			NumberDevice zAxis = stage.getZAxis();
			// The stage Z axis is left out when it is the focus device, so it is not listed both
			// as focus and as another axis.
			if (null != zAxis && zAxis != AllDevices.getFocus()) {
				other.add(zAxis.getIdentifier());
			}
		}
		return other;
	}

	/**
	 * @return the default channels axis editor parameter
	 */
	public static AxisEditorParams getDefaultAxis() {
		return new AxisEditorParams(getDefaultXAxis(), getDefaultYAxis(), getDefaultFocusAxis(), getDefaultOtherAxis());
	}

	/**
	 * Get the mosaic calibration of the default stage, if the given axis are its
	 * axis, else the identity calibration
	 */
	public static MosaicCalibration getMosaicCalibration(SubDeviceId xAxis, SubDeviceId yAxis, Camera camera, PresetChannel channel) {
		SubDeviceId defaultXAxis = getDefaultXAxis();
		SubDeviceId defaultYAxis = getDefaultYAxis();

		MosaicCalibration res = null;
		// TODO currently not a multi stage calibration compliant
		if (getDefaultStage() != null && xAxis != null && yAxis != null && defaultXAxis != null && defaultXAxis.equals(xAxis) && defaultYAxis != null && defaultYAxis.equals(yAxis) && channel != null) {

			try {
				res = getDefaultStage().getCalibManager().getCalibration(camera, channel.generateStatus());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (res == null) {
			res = MosaicCalibration.IDENTITY_CALIBRATION;
		}

		return res;
	}

	/**
	 * Get the current calibration per default stage
	 * 
	 * @param axis the axis editor params
	 * @return the current calibration of the default stage
	 */
	public static MosaicCalibration getMosaicCalibration(AxisEditorParams axis) {
		TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel();

		// TODO group multi cam
		Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
		// The first camera of the set is used, or null when there is none.
		Camera camera = cameras.isEmpty()? null : cameras.iterator().next();
		// TODO currently not a multi stage calibration compliant
		return getMosaicCalibration(axis.getxAxis(), axis.getyAxis(), camera, new PresetChannel("Empty Channel"));
	}

	/**
	 * Get the mosaic calibration per default stage for the given camera and channel
	 * 
	 * @return the calibration of the default stage for the given camera and channel
	 */
	public static MosaicCalibration getMosaicCalibration(AxisEditorParams axis, Camera camera, PresetChannel channel) {
		return getMosaicCalibration(axis.getxAxis(), axis.getyAxis(), camera, channel);
	}

	/**
	 * Get the current mosaic calibration per default stage
	 * 
	 * @return the current calibration of the default stage and default camera
	 */
	public static MosaicCalibration getMosaicCalibration() {
		// TODO uncorrect
		TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel();

		// TODO group multi cam
		Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
		Camera camera = cameras.isEmpty()? null : cameras.iterator().next();
		// TODO currently not a multi stage calibration compliant
		return getMosaicCalibration(getDefaultXAxis(), getDefaultYAxis(), camera, new PresetChannel("Empty Channel"));
	}

	/**
	 * Get the current continuous acquisition calibration per default stage
	 * 
	 * @return the current calibration of the default stage
	 */
	public static ContinuousAcqCalibration getContinuousAcqCalibration() {
		PresetChannel pChannel = TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel();

		// TODO currently not a multi stage calibration compliant
		ContinuousAcqCalibration res = null;

		if (getDefaultStage() != null) {
			try {
				// Only InscoperException falls back to the default calibration. Other exceptions
				// propagate.
				res = getDefaultStage().getContinuousAcqCalibManager().getCalibration(null, pChannel.generateStatus());
			} catch (InscoperException e) {
				res = ContinuousAcqCalibration.DEFAULT_CALIB;
				e.printStackTrace();
			}
		} else {
			res = ContinuousAcqCalibration.DEFAULT_CALIB;
		}

		return res;
	}

	/**
	 * @return true if the trigger live is available and the trigger live
	 *         conditions are fulfilled, false otherwise
	 */
	public static final boolean isTriggerLive() {
		// Availability is the starting point. Each condition whose device exists is ANDed in, and
		// conditions naming unknown devices are ignored. With no conditions, availability alone
		// decides.
		boolean res = Resources.getMicroscopeConfig().isTriggerLiveAvailable();

		List<ChannelElement> triggerLiveDeviceConditions = Resources.getMicroscopeConfig()
				.getTriggerLiveDeviceConditions();
		for (ChannelElement condition : triggerLiveDeviceConditions) {
			Device device = AllDevices.getDevice(condition.getId());
			if (device != null) {
				res &= device.compareValues(device.getValue(), condition.getValue());
			}
		}

		return res;
	}

	/**
	 * Get the {@link UnitConverter} of a subDevice based on its id
	 * 
	 * @param id the {@link SubDeviceId}
	 * @return the {@link UnitConverter} of the device based id
	 */
	public static UnitConverter getUnit(SubDeviceId id) {

		// get property associated
		ObjectProperty<UnitConverter> unitProperty = getUnitProperty(id);

		// check null to return unit identity
		if (unitProperty != null)
			return unitProperty.get();
		else
			return UnitConverter.IDENTITY;
	}

	/**
	 * Get the {@link ObjectProperty} of a {@link UnitConverter}
	 * 
	 * @param id the device identifier
	 * @return the associated {@link ObjectProperty} if any, null otherwise
	 */
	public static ObjectProperty<UnitConverter> getUnitProperty(SubDeviceId id) {
		// Without a focus device, focusId is null and matches no id; stage axes are still looked up.
		SubDeviceId focusId = (AllDevices.getFocus() == null) ? null : AllDevices.getFocus().getIdentifier();

		if (id.equals(focusId)) {
			return OtherSettings.distanceUnitProperty();
		}

		for (Stage stage : AllDevices.getStages()) {
			SubDeviceId xId = stage.getXAxisIdentifier();
			SubDeviceId yId = stage.getYAxisIdentifier();
			SubDeviceId zId = stage.getZAxisIdentifier();

			// An axis identifier that is null never matches, because a non-null id never equals
			// null.
			if (id.equals(xId) || id.equals(yId) || id.equals(zId))
				return OtherSettings.distanceUnitProperty();
		}

		return null;
	}

	/**
	 * Get the excitation wavelengths of the current channel
	 * 
	 * @param channel the current channel
	 * @return the excitation wavelengths of the current channel
	 */
	public static List<SampleWavelength> getExcitationWavelengths(PresetChannel channel) {
		// A null channel gives an empty immutable list.
		if (channel == null)
			return Collections.emptyList();

		// get the wavelengths
		return WavelengthSettingsView.getCurrentSettings().getExcitationWavelengths(channel);
	}

	/**
	 * Get the value associated to the {@link StatusParam}, else the defaultValue
	 * 
	 * @param param        the status param to catch the value <i>(the value
	 *                     returned can be null)</i>
	 * @param defaultValue the default value
	 * @return the current value or the defaultValue
	 */
	public static Object getValue(StatusParam param, Object defaultValue) {
		// Only InscoperException maps to the default. The returned value itself may still be null.
		try {
			return param.getValue();
		} catch (InscoperException e) {
			return defaultValue;
		}
	}

	/**
	 * Get the int value associated to the {@link StatusParam}, else the
	 * defaultValue
	 * 
	 * @param param        the status param to catch the value
	 * @param defaultValue the default value
	 * @return the current value or the defaultValue
	 */
	public static int getIntValue(StatusParam param, int defaultValue) {
		try {
			return param.getIntValue();
		} catch (InscoperException e) {
			return defaultValue;
		}
	}

	/**
	 * Get the {@link String} value associated to the {@link StatusParam}, else the
	 * defaultValue
	 * 
	 * @param param        the status param to catch the value
	 * @param defaultValue the default value
	 * @return the current value or the defaultValue
	 */
	public static String getStringValue(StatusParam param, String defaultValue) {
		try {
			return param.getStringValue();
		} catch (InscoperException e) {
			return defaultValue;
		}
	}

	/**
	 * Get the current {@link ObjectiveMetadatas.ObjectiveMetadata} if any
	 * 
	 * @return the current {@link ObjectiveMetadatas.ObjectiveMetadata} if any, else null
	 */
	public static ObjectiveMetadatas.ObjectiveMetadata getObjectiveMetadata() {
		Device objectives = AllDevices.getObjectives();
		if (objectives != null) {
			ObjectiveMetadatas objectiveMetadatas = ObjectiveMetadataView.getCurrentMetadata();
			// Metadata is keyed by the objectives device's current value. The result is null when
			// no entry matches.
			return objectiveMetadatas.getMetadatas().get(objectives.getValue());
		}
		return null;
	}

}
