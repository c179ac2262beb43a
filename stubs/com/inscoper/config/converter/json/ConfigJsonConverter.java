// Stand-in for the configuration library's ConfigJsonConverter (reads the configuration from JSON, keys named after the getters).
package com.inscoper.config.converter.json;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.MicroscopeConfigData;
import com.inscoper.config.iis.calibration.ChartAutomaticMarkerData;
import com.inscoper.config.iis.calibration.ChartCalibrationData;
import com.inscoper.config.iis.calibration.SpectrographeCalibrationManagerData;
import com.inscoper.config.iis.display.data.ButtonDeviceData;
import com.inscoper.config.iis.display.data.DeviceData;
import com.inscoper.config.iis.display.data.NumberDeviceData;
import com.inscoper.config.iis.display.data.StateDeviceData;
import com.inscoper.config.iis.display.data.StringDeviceData;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;
import com.inscoper.config.iis.display.data.VoidDeviceData;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplay;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayJoystickTheta;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayJoystickVertical;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayNumberField;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayPotentiometer;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplaySliderHorizontal;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplaySliderVertical;
import com.inscoper.config.iis.param.DeviceDependencyParameters;
import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;
import com.inscoper.config.iis.param.LinearPiecewiseDependencyParameter;
import com.inscoper.utils.json.JsonConvertible;

public class ConfigJsonConverter {
	private ConfigJsonConverter() {
	}

	public static MicroscopeConfigData createMicroscopeConfigData(JSONObject json) throws JSONException {
		return new MicroscopeConfigData(json);
	}

	/** {"DeviceId": ..., "SubDeviceId": ...}; a missing part is null. */
	public static SubDeviceId createSubDeviceId(JSONObject json) throws JSONException {
		return new SubDeviceId(json.optString("DeviceId", null), json.optString("SubDeviceId", null));
	}

	public static JSONObject toJson(SubDeviceId id) {
		return new JSONObject().put("DeviceId", id.getDeviceId()).put("SubDeviceId", id.getSubDeviceId());
	}

	/** Null when the key is missing. */
	public static SubDeviceId getSubDeviceId(JSONObject json, String key) {
		return json.has(key) ? createSubDeviceId(json.getJSONObject(key)) : null;
	}

	/** A mutable list, empty when the key is missing. */
	public static List<SubDeviceId> getSubDeviceIds(JSONObject json, String key) {
		return JsonConvertible.getList(json.optJSONArray(key), ConfigJsonConverter::createSubDeviceId);
	}

	/** A mutable list, empty when the key is missing. */
	public static List<String> getStrings(JSONObject json, String key) {
		List<String> list = new ArrayList<>();
		JSONArray array = json.optJSONArray(key, new JSONArray());
		for(int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	/** The value as typed in JSON, decimals as Double; null when missing or null. */
	public static Object getValue(JSONObject json, String key) {
		Object value = json.opt(key);
		if(value instanceof BigDecimal decimal) {
			return decimal.doubleValue();
		}
		return value == JSONObject.NULL ? null : value;
	}

	/** "Type": Number, State, String, Switcher, Button or Void. */
	public static DeviceData createDeviceData(JSONObject json) throws JSONException {
		return switch(json.getString("Type")) {
		case "Number" -> new NumberDeviceData(json);
		case "State" -> new StateDeviceData(json);
		case "String" -> new StringDeviceData(json);
		case "Switcher" -> new SwitcherDeviceData(json);
		case "Button" -> new ButtonDeviceData(json);
		case "Void" -> new VoidDeviceData(json);
		default -> throw new JSONException("Unknown device type " + json.getString("Type"));
		};
	}

	/** "Type": NumberField, SliderHorizontal, SliderVertical, Potentiometer, JoystickVertical, JoystickTheta or Default. */
	public static NumberDeviceDisplay createNumberDeviceDisplay(JSONObject json) throws JSONException {
		return switch(json.getString("Type")) {
		case "NumberField" -> new NumberDeviceDisplayNumberField(json);
		case "SliderHorizontal" -> new NumberDeviceDisplaySliderHorizontal(json);
		case "SliderVertical" -> new NumberDeviceDisplaySliderVertical(json);
		case "Potentiometer" -> new NumberDeviceDisplayPotentiometer(json);
		case "JoystickVertical" -> new NumberDeviceDisplayJoystickVertical(json);
		case "JoystickTheta" -> new NumberDeviceDisplayJoystickTheta(json);
		case "Default" -> new NumberDeviceDisplay();
		default -> throw new JSONException("Unknown number display " + json.getString("Type"));
		};
	}

	/** "Type": LinearDelta or LinearPiecewise. */
	public static DeviceDependencyParameters createDeviceDependencyParameters(JSONObject json) throws JSONException {
		return switch(json.getString("Type")) {
		case "LinearDelta" -> new LinearDeltaDependencyParameter(json);
		case "LinearPiecewise" -> new LinearPiecewiseDependencyParameter(json);
		default -> throw new JSONException("Unknown device dependency " + json.getString("Type"));
		};
	}

	/** "Type": ChartAutomaticMarker or SpectrographeCalibrationManager. */
	public static ChartCalibrationData createChartCalibrationData(JSONObject json) throws JSONException {
		return switch(json.getString("Type")) {
		case "ChartAutomaticMarker" -> new ChartAutomaticMarkerData();
		case "SpectrographeCalibrationManager" -> new SpectrographeCalibrationManagerData(json);
		default -> throw new JSONException("Unknown chart calibration " + json.getString("Type"));
		};
	}
}
