// Stand-in for the configuration library's MicroscopeConfigData (the interface configuration of the microscope).
package com.inscoper.config.iis;

import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.calibration.ChartCalibrationData;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.devices.StageData;
import com.inscoper.config.iis.devices.camera.CameraData;
import com.inscoper.config.iis.devices.camera.CameraTriggerGroup;
import com.inscoper.config.iis.devices.camera.ConfocalNLData;
import com.inscoper.config.iis.display.DeviceToUpdate;
import com.inscoper.config.iis.param.DeviceDependencyParameters;
import com.inscoper.config.ilda.IldaData;
import com.inscoper.utils.json.JsonConvertible;

/**
 * Each getter reads the key named after it (getCameras: "Cameras", isDisplayJoystick: "DisplayJoystick").
 * A missing key gives false, null, or an empty list.
 */
public class MicroscopeConfigData {
	private final List<CameraData> cameras;
	private final List<StageData> stages;
	private final SubDeviceId focus;
	private final SubDeviceId objectives;
	private final List<ShutterData> shutters;
	private final ApiParameters apiParameters;
	private final List<String> categoryOrder;
	private final List<DeviceToUpdate> deviceToUpdate;
	private final List<DeviceDependencyParameters> deviceDependencies;
	private final IldaData ilda;
	private final List<SubDeviceId> imageScalersInv;
	private final List<SubDeviceId> imageScalersMult;
	private final List<SubDeviceId> focusMapDiscriminantDevices;
	private final List<SubDeviceId> extraXyDimensionDevices;
	private final List<CameraTriggerGroup> cameraTriggerGroups;
	private final ConfocalNLData confocalNLData;
	private final boolean triggerLiveAvailable;
	private final List<ChannelElement> triggerLiveDeviceConditions;
	private final boolean displayJoystick;
	private final boolean xyMoveStratAvailable;
	private final boolean continuousAcquisitionAvailable;
	private final ELogLevel interfaceLogLevel;
	private final List<ChartCalibrationData> chartCalibrationDatas;
	private final boolean resetUsbAtStartup;
	private final double resetUsbSecondsToWaitBeforeReconnection;
	private final ShadingCorrectionData shadingCorrectionData;
	private final FlimData flim;
	private final SparqData sparqData;
	private final String pcoFlimCameraName;
	private final List<SubDeviceId> pcoFlimDarkfieldDeviceDiscriminants;
	private final List<SubDeviceId> pcoFlimBracketingDeviceDiscriminants;
	private final boolean jetrawAvailable;
	private final List<SubDeviceId> jetrawDiscriminants;
	private final boolean merfishFocusLock;
	private final SubDeviceId merfishFocusLockId;
	private final List<SubDeviceId> merfishFocusLockDiscriminants;
	private final String merfishFocusLockCameraName;

	public MicroscopeConfigData(JSONObject json) {
		cameras = list(json, "Cameras", CameraData::new);
		stages = list(json, "Stages", StageData::new);
		focus = id(json, "Focus");
		objectives = id(json, "Objectives");
		shutters = list(json, "Shutters", ShutterData::new);
		apiParameters = new ApiParameters(json.optJSONObject("ApiParameters", new JSONObject()));
		categoryOrder = ConfigJsonConverter.getStrings(json, "CategoryOrder");
		deviceToUpdate = list(json, "DeviceToUpdate", DeviceToUpdate::new);
		deviceDependencies = list(json, "DeviceDependencies", ConfigJsonConverter::createDeviceDependencyParameters);
		ilda = json.has("Ilda") ? new IldaData(json.getJSONObject("Ilda")) : null;
		imageScalersInv = ids(json, "ImageScalersInv");
		imageScalersMult = ids(json, "ImageScalersMult");
		focusMapDiscriminantDevices = ids(json, "FocusMapDiscriminantDevices");
		extraXyDimensionDevices = ids(json, "ExtraXyDimensionDevices");
		cameraTriggerGroups = list(json, "CameraTriggerGroups", CameraTriggerGroup::new);
		confocalNLData = json.has("ConfocalNLData") ? new ConfocalNLData(json.getJSONObject("ConfocalNLData")) : null;
		triggerLiveAvailable = json.optBoolean("TriggerLiveAvailable");
		triggerLiveDeviceConditions = list(json, "TriggerLiveDeviceConditions", ChannelElement::new);
		displayJoystick = json.optBoolean("DisplayJoystick");
		xyMoveStratAvailable = json.optBoolean("XyMoveStratAvailable");
		continuousAcquisitionAvailable = json.optBoolean("ContinuousAcquisitionAvailable");
		interfaceLogLevel = json.has("InterfaceLogLevel") ? ELogLevel.valueOf(json.getString("InterfaceLogLevel")) : null;
		chartCalibrationDatas = list(json, "ChartCalibrationDatas", ConfigJsonConverter::createChartCalibrationData);
		resetUsbAtStartup = json.optBoolean("ResetUsbAtStartup");
		resetUsbSecondsToWaitBeforeReconnection = json.optDouble("ResetUsbSecondsToWaitBeforeReconnection", 0);
		shadingCorrectionData = json.has("ShadingCorrectionData") ? new ShadingCorrectionData(json.getJSONObject("ShadingCorrectionData")) : null;
		flim = json.has("Flim") ? new FlimData(json.getJSONObject("Flim")) : null;
		sparqData = json.has("SparqData") ? new SparqData(json.getJSONObject("SparqData")) : null;
		pcoFlimCameraName = json.optString("PcoFlimCameraName", null);
		pcoFlimDarkfieldDeviceDiscriminants = ids(json, "PcoFlimDarkfieldDeviceDiscriminants");
		pcoFlimBracketingDeviceDiscriminants = ids(json, "PcoFlimBracketingDeviceDiscriminants");
		jetrawAvailable = json.optBoolean("JetrawAvailable");
		jetrawDiscriminants = ids(json, "JetrawDiscriminants");
		merfishFocusLock = json.optBoolean("MerfishFocusLock");
		merfishFocusLockId = id(json, "MerfishFocusLockId");
		merfishFocusLockDiscriminants = ids(json, "MerfishFocusLockDiscriminants");
		merfishFocusLockCameraName = json.optString("MerfishFocusLockCameraName", null);
	}

	private static <T> List<T> list(JSONObject json, String key, Function<JSONObject, T> reader) {
		return JsonConvertible.getList(json.optJSONArray(key), reader);
	}

	private static List<SubDeviceId> ids(JSONObject json, String key) {
		return ConfigJsonConverter.getSubDeviceIds(json, key);
	}

	private static SubDeviceId id(JSONObject json, String key) {
		return ConfigJsonConverter.getSubDeviceId(json, key);
	}

	public List<CameraData> getCameras() {
		return cameras;
	}

	public List<StageData> getStages() {
		return stages;
	}

	public SubDeviceId getFocus() {
		return focus;
	}

	public SubDeviceId getObjectives() {
		return objectives;
	}

	public List<ShutterData> getShutters() {
		return shutters;
	}

	public ApiParameters getApiParameters() {
		return apiParameters;
	}

	public List<String> getCategoryOrder() {
		return categoryOrder;
	}

	public List<DeviceToUpdate> getDeviceToUpdate() {
		return deviceToUpdate;
	}

	public List<DeviceDependencyParameters> getDeviceDependencies() {
		return deviceDependencies;
	}

	public IldaData getIlda() {
		return ilda;
	}

	public List<SubDeviceId> getImageScalersInv() {
		return imageScalersInv;
	}

	public List<SubDeviceId> getImageScalersMult() {
		return imageScalersMult;
	}

	public List<SubDeviceId> getFocusMapDiscriminantDevices() {
		return focusMapDiscriminantDevices;
	}

	public List<SubDeviceId> getExtraXyDimensionDevices() {
		return extraXyDimensionDevices;
	}

	public List<CameraTriggerGroup> getCameraTriggerGroups() {
		return cameraTriggerGroups;
	}

	public ConfocalNLData getConfocalNLData() {
		return confocalNLData;
	}

	public boolean isTriggerLiveAvailable() {
		return triggerLiveAvailable;
	}

	public List<ChannelElement> getTriggerLiveDeviceConditions() {
		return triggerLiveDeviceConditions;
	}

	public boolean isDisplayJoystick() {
		return displayJoystick;
	}

	public boolean isXyMoveStratAvailable() {
		return xyMoveStratAvailable;
	}

	public boolean isContinuousAcquisitionAvailable() {
		return continuousAcquisitionAvailable;
	}

	public ELogLevel getInterfaceLogLevel() {
		return interfaceLogLevel;
	}

	public List<ChartCalibrationData> getChartCalibrationDatas() {
		return chartCalibrationDatas;
	}

	public boolean isResetUsbAtStartup() {
		return resetUsbAtStartup;
	}

	public double getResetUsbSecondsToWaitBeforeReconnection() {
		return resetUsbSecondsToWaitBeforeReconnection;
	}

	public ShadingCorrectionData getShadingCorrectionData() {
		return shadingCorrectionData;
	}

	public FlimData getFlim() {
		return flim;
	}

	public SparqData getSparqData() {
		return sparqData;
	}

	public String getPcoFlimCameraName() {
		return pcoFlimCameraName;
	}

	public List<SubDeviceId> getPcoFlimDarkfieldDeviceDiscriminants() {
		return pcoFlimDarkfieldDeviceDiscriminants;
	}

	public List<SubDeviceId> getPcoFlimBracketingDeviceDiscriminants() {
		return pcoFlimBracketingDeviceDiscriminants;
	}

	public boolean isJetrawAvailable() {
		return jetrawAvailable;
	}

	public List<SubDeviceId> getJetrawDiscriminants() {
		return jetrawDiscriminants;
	}

	public boolean isMerfishFocusLock() {
		return merfishFocusLock;
	}

	public SubDeviceId getMerfishFocusLockId() {
		return merfishFocusLockId;
	}

	public List<SubDeviceId> getMerfishFocusLockDiscriminants() {
		return merfishFocusLockDiscriminants;
	}

	public String getMerfishFocusLockCameraName() {
		return merfishFocusLockCameraName;
	}
}
