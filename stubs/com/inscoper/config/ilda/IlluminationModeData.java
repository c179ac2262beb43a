// Stand-in for the configuration library's IlluminationModeData (the ILDA illumination mode).
package com.inscoper.config.ilda;

import org.json.JSONObject;

public class IlluminationModeData extends IldaModeData {
	public IlluminationModeData(JSONObject json) {
		super(json);
	}
}
