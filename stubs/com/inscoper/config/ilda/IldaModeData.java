// Stand-in for the configuration library's IldaModeData (an ILDA mode: the channel that activates it and its scan settings).
package com.inscoper.config.ilda;

import java.util.List;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.json.JsonConvertible;

public abstract class IldaModeData {
	private final List<ChannelElement> activeModeChannel;
	private final SubDeviceId interpointDistanceId;
	private final SubDeviceId pulseTimeId;

	protected IldaModeData(JSONObject json) {
		activeModeChannel = JsonConvertible.getList(json.optJSONArray("ActiveModeChannel"), ChannelElement::new);
		interpointDistanceId = ConfigJsonConverter.getSubDeviceId(json, "InterpointDistanceId");
		pulseTimeId = ConfigJsonConverter.getSubDeviceId(json, "PulseTimeId");
	}

	public List<ChannelElement> getActiveModeChannel() {
		return activeModeChannel;
	}

	public SubDeviceId getInterpointDistanceId() {
		return interpointDistanceId;
	}

	public SubDeviceId getPulseTimeId() {
		return pulseTimeId;
	}
}
