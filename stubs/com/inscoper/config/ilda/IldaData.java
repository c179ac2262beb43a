// Stand-in for the configuration library's IldaData (the ILDA laser scanner: its functions, lasers and modes).
package com.inscoper.config.ilda;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.utils.json.JsonConvertible;

public class IldaData {
	private final String ildaDeviceName;
	private final Map<String, SubDeviceId> laserShutterMap;
	private final Map<String, SubDeviceId> laserPowerMap;
	private final List<IldaFunctionData> functionDataList;
	private final FrapModeData frapData;
	private final TirfModeData tirfData;
	private final IlluminationModeData illuminationData;
	private final List<ConstantRoisModeData> roiConstantList;
	private final boolean xFrapInversed;
	private final boolean yFrapInversed;
	private final boolean xAndYFrapInversed;

	public IldaData(JSONObject json) {
		ildaDeviceName = json.getString("IldaDeviceName");
		laserShutterMap = getIdMap(json, "LaserShutterMap");
		laserPowerMap = getIdMap(json, "LaserPowerMap");
		functionDataList = JsonConvertible.getList(json.optJSONArray("FunctionDataList"), f -> new IldaFunctionData(f, ildaDeviceName));
		frapData = json.has("FrapData") ? new FrapModeData(json.getJSONObject("FrapData")) : null;
		tirfData = json.has("TirfData") ? new TirfModeData(json.getJSONObject("TirfData")) : null;
		illuminationData = json.has("IlluminationData") ? new IlluminationModeData(json.getJSONObject("IlluminationData")) : null;
		roiConstantList = JsonConvertible.getList(json.optJSONArray("RoiConstantList"), ConstantRoisModeData::new);
		xFrapInversed = json.optBoolean("XFrapInversed");
		yFrapInversed = json.optBoolean("YFrapInversed");
		xAndYFrapInversed = json.optBoolean("XAndYFrapInversed");
	}

	private static Map<String, SubDeviceId> getIdMap(JSONObject json, String key) {
		Map<String, SubDeviceId> map = new HashMap<>();
		JSONObject mapJson = json.optJSONObject(key, new JSONObject());
		for(String name : mapJson.keySet()) {
			map.put(name, ConfigJsonConverter.createSubDeviceId(mapJson.getJSONObject(name)));
		}
		return map;
	}

	public String getIldaDeviceName() {
		return ildaDeviceName;
	}

	public Map<String, SubDeviceId> getLaserShutterMap() {
		return laserShutterMap;
	}

	public Map<String, SubDeviceId> getLaserPowerMap() {
		return laserPowerMap;
	}

	public List<IldaFunctionData> getFunctionDataList() {
		return functionDataList;
	}

	public FrapModeData getFrapData() {
		return frapData;
	}

	public TirfModeData getTirfData() {
		return tirfData;
	}

	public IlluminationModeData getIlluminationData() {
		return illuminationData;
	}

	public List<ConstantRoisModeData> getRoiConstantList() {
		return roiConstantList;
	}

	public boolean isXFrapInversed() {
		return xFrapInversed;
	}

	public boolean isYFrapInversed() {
		return yFrapInversed;
	}

	public boolean isXAndYFrapInversed() {
		return xAndYFrapInversed;
	}
}
