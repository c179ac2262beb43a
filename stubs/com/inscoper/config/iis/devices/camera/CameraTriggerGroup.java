// Stand-in for the configuration library's CameraTriggerGroup (cameras triggered together when the active status holds).
package com.inscoper.config.iis.devices.camera;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.json.JsonConvertible;

public class CameraTriggerGroup {
	private final List<String> cameras;
	private final Status activeStatus = new Status();

	/** "Cameras" holds camera device names; "ActiveStatus" is a list of channel elements. */
	public CameraTriggerGroup(JSONObject json) {
		cameras = ConfigJsonConverter.getStrings(json, "Cameras");
		for(ChannelElement elem : JsonConvertible.getList(json.optJSONArray("ActiveStatus"), ChannelElement::new)) {
			try {
				activeStatus.addParam(elem.getId(), elem.getValue());
			} catch (InscoperException e) {
				throw new JSONException(e);
			}
		}
	}

	public List<String> getCameras() {
		return cameras;
	}

	public Status getActiveStatus() {
		return activeStatus;
	}
}
