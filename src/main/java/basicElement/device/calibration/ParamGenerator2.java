/*
 * Maps each target device to the interpolation function computing it. The map is either built from
 * the dependency parameters for a first calibration or read back from a stored JSON object, and
 * toJson writes it back in the same form. The map keeps insertion order, so targets are written in
 * the order they were added or read. The parameters' subclass picks the function kind,
 * linear-delta or piecewise; with any other kind, every target is left without a function.
 */
package basicElement.device.calibration;

import basicElement.receipe.paramGenerator.DeviceDependencyFunction;
import basicElement.receipe.paramGenerator.LinearDeltaInterpolation;
import basicElement.receipe.paramGenerator.LinearPiecewiseInterpolation;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.param.DeviceDependencyParameters;
import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;
import com.inscoper.config.iis.param.LinearPiecewiseDependencyParameter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device-dependency calibration: the function computing each target, of the kind the
 * parameters describe. A target may have no function (null).
 */
public class ParamGenerator2 {

	/**
	 * Keys of the stored form {"Elems": [{"Target": ..., "Function": ...}, ...]}, where Function
	 * is omitted for a target with none.
	 */
	private static final String ELEMS = "Elems";
	private static final String TARGET = "Target";
	private static final String FUNCTION = "Function";

	private final Map<SubDeviceId, DeviceDependencyFunction> elems = new LinkedHashMap<>();

	/**
	 * A first calibration, before any is stored: each target gets its configured function; without
	 * one, a linear-delta target gets zero coefficients and a piecewise one no function (it needs
	 * its points).
	 */
	public ParamGenerator2(DeviceDependencyParameters parameters) {
		for (SubDeviceId target : parameters.getTargets()) {
			JSONObject fctJson = parameters.getFunction(target);
			DeviceDependencyFunction fct = null;
			if (parameters instanceof LinearDeltaDependencyParameter linearDelta) {
				fct = fctJson == null ? new LinearDeltaInterpolation(linearDelta) : new LinearDeltaInterpolation(linearDelta, fctJson);
			} else if (fctJson != null && parameters instanceof LinearPiecewiseDependencyParameter piecewise) {
				fct = new LinearPiecewiseInterpolation(piecewise, fctJson);
			}
			elems.put(target, fct);
		}
	}

	/**
	 * Rebuilds the map from the form toJson writes. An element without Function, or parameters of
	 * another kind, gives the target a null function. Unlike the first constructor, a linear-delta
	 * target with no stored function stays null here rather than getting a default function.
	 */
	public ParamGenerator2(DeviceDependencyParameters parameters, JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray(ELEMS);
		for (int i = 0; i < array.length(); i++) {
			JSONObject elem = array.getJSONObject(i);
			JSONObject fctJson = elem.optJSONObject(FUNCTION);
			DeviceDependencyFunction fct = null;
			if (fctJson != null && parameters instanceof LinearDeltaDependencyParameter linearDelta) {
				fct = new LinearDeltaInterpolation(linearDelta, fctJson);
			} else if (fctJson != null && parameters instanceof LinearPiecewiseDependencyParameter piecewise) {
				fct = new LinearPiecewiseInterpolation(piecewise, fctJson);
			}
			elems.put(ConfigJsonConverter.createSubDeviceId(elem.getJSONObject(TARGET)), fct);
		}
	}

	/**
	 * The live map, not a copy: changes made through it are what toJson saves.
	 */
	public Map<SubDeviceId, DeviceDependencyFunction> getElems() {
		return elems;
	}

	public JSONObject toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (Entry<SubDeviceId, DeviceDependencyFunction> entry : elems.entrySet()) {
			JSONObject elem = new JSONObject();
			elem.put(TARGET, ConfigJsonConverter.toJson(entry.getKey()));
			if (entry.getValue() != null) {
				elem.put(FUNCTION, entry.getValue().toJson());
			}
			array.put(elem);
		}
		JSONObject json = new JSONObject();
		json.put(ELEMS, array);
		return json;
	}
}
