// Stand-in for the configuration library's SwitcherDeviceData (a two-value sub-device such as a shutter).
package com.inscoper.config.iis.display.data;

import org.json.JSONObject;

import com.inscoper.config.iis.display.SwitcherDisplayType;

public class SwitcherDeviceData extends DeviceData {
	private SwitcherDisplayType displayType = SwitcherDisplayType.SWITCHER;
	private String openName;
	private String closeName;
	private Object openValue;
	private Object closeValue;

	public SwitcherDeviceData() {
	}

	/** Open and close values keep their JSON type, as the controller reports them. */
	public SwitcherDeviceData(JSONObject json) {
		super(json);
		displayType = SwitcherDisplayType.valueOf(json.optString("DisplayType", displayType.name()));
		openName = json.optString("OpenName", null);
		closeName = json.optString("CloseName", null);
		openValue = json.get("OpenValue");
		closeValue = json.get("CloseValue");
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public SwitcherDisplayType getDisplayType() {
		return displayType;
	}

	public String getOpenName() {
		return openName;
	}

	public String getCloseName() {
		return closeName;
	}

	public Object getOpenValue() {
		return openValue;
	}

	public void setOpenValue(Object openValue) {
		this.openValue = openValue;
	}

	public Object getCloseValue() {
		return closeValue;
	}

	public void setCloseValue(Object closeValue) {
		this.closeValue = closeValue;
	}
}
