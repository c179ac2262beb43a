// Stand-in for the configuration library's DeviceData (display and behaviour settings of one sub-device).
package com.inscoper.config.iis.display.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.display.DisplayLocationType;

public abstract class DeviceData {
	private SubDeviceId subDeviceId;
	private String displayedName;
	private List<SubDeviceId> performanceDependencies = new ArrayList<>();
	private boolean channelExtraParam;
	private boolean acquisitionExtraParam;
	private DisplayLocationType locationType;
	private String stateChangedMessage;
	private String category;
	private boolean expertMode;
	private String toolTip;
	private boolean disabled;

	protected DeviceData() {
	}

	/** The category defaults to the device id, as for the devices the manager creates itself. */
	protected DeviceData(JSONObject json) {
		subDeviceId = ConfigJsonConverter.getSubDeviceId(json, "SubDeviceId");
		displayedName = json.optString("DisplayedName", null);
		performanceDependencies = ConfigJsonConverter.getSubDeviceIds(json, "PerformanceDependencies");
		channelExtraParam = json.optBoolean("ChannelExtraParam");
		acquisitionExtraParam = json.optBoolean("AcquisitionExtraParam");
		locationType = DisplayLocationType.valueOf(json.optString("LocationType", DisplayLocationType.SETTING.name()));
		stateChangedMessage = json.optString("StateChangedMessage", null);
		category = json.optString("Category", subDeviceId == null ? null : subDeviceId.getDeviceId());
		expertMode = json.optBoolean("ExpertMode");
		toolTip = json.optString("ToolTip", null);
		disabled = json.optBoolean("Disabled");
	}

	public abstract <T> T visit(DeviceDataVisitor<T> visitor);

	public SubDeviceId getSubDeviceId() {
		return subDeviceId;
	}

	public void setSubDeviceId(String hardware, String device) {
		subDeviceId = new SubDeviceId(hardware, device);
	}

	public String getDisplayedName() {
		return displayedName;
	}

	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}

	public List<SubDeviceId> getPerformanceDependencies() {
		return performanceDependencies;
	}

	public boolean isChannelExtraParam() {
		return channelExtraParam;
	}

	public void setChannelExtraParam(boolean channelExtraParam) {
		this.channelExtraParam = channelExtraParam;
	}

	public boolean isAcquisitionExtraParam() {
		return acquisitionExtraParam;
	}

	public DisplayLocationType getLocationType() {
		return locationType;
	}

	public void setLocationType(DisplayLocationType locationType) {
		this.locationType = locationType;
	}

	public String getStateChangedMessage() {
		return stateChangedMessage;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isExpertMode() {
		return expertMode;
	}

	public void setExpertMode(boolean expertMode) {
		this.expertMode = expertMode;
	}

	public String getToolTip() {
		return toolTip;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
