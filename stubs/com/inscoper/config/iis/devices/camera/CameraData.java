// Stand-in for the configuration library's CameraData (a camera: its name, controller device and parameter sub-devices).
package com.inscoper.config.iis.devices.camera;

import java.util.List;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class CameraData {
	private final String name;
	private final String deviceId;
	private final double pixelSize;
	private final SubDeviceId exposureSubDeviceId;
	private final SubDeviceId binningSubDeviceId;
	private final SubDeviceId triggerLevelSubDeviceId;
	private final SubDeviceId triggerEdgeSubDeviceId;
	private final List<ImageFlipperType> imageFlippers;
	private final String roiGroup;
	private final int softwareCropNumber;
	private final List<SubDeviceId> notAccessibleInSequence;

	/** The camera name defaults to its device id; the pixel size is in µm. */
	public CameraData(JSONObject json) {
		deviceId = json.getString("DeviceId");
		name = json.optString("Name", deviceId);
		pixelSize = json.optDouble("PixelSize", 1);
		exposureSubDeviceId = ConfigJsonConverter.getSubDeviceId(json, "ExposureSubDeviceId");
		binningSubDeviceId = ConfigJsonConverter.getSubDeviceId(json, "BinningSubDeviceId");
		triggerLevelSubDeviceId = ConfigJsonConverter.getSubDeviceId(json, "TriggerLevelSubDeviceId");
		triggerEdgeSubDeviceId = ConfigJsonConverter.getSubDeviceId(json, "TriggerEdgeSubDeviceId");
		imageFlippers = ConfigJsonConverter.getStrings(json, "ImageFlippers").stream().map(ImageFlipperType::valueOf).toList();
		roiGroup = json.optString("RoiGroup", null);
		softwareCropNumber = json.optInt("SoftwareCropNumber");
		notAccessibleInSequence = ConfigJsonConverter.getSubDeviceIds(json, "NotAccessibleInSequence");
	}

	public String getName() {
		return name;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public double getPixelSize() {
		return pixelSize;
	}

	public SubDeviceId getExposureSubDeviceId() {
		return exposureSubDeviceId;
	}

	public SubDeviceId getBinningSubDeviceId() {
		return binningSubDeviceId;
	}

	public SubDeviceId getTriggerLevelSubDeviceId() {
		return triggerLevelSubDeviceId;
	}

	public SubDeviceId getTriggerEdgeSubDeviceId() {
		return triggerEdgeSubDeviceId;
	}

	public List<ImageFlipperType> getImageFlippers() {
		return imageFlippers;
	}

	public String getRoiGroup() {
		return roiGroup;
	}

	public int getSoftwareCropNumber() {
		return softwareCropNumber;
	}

	/** Camera parameters that cannot change while a sequence runs. */
	public List<SubDeviceId> getNotAccessibleInSequence() {
		return notAccessibleInSequence;
	}
}
