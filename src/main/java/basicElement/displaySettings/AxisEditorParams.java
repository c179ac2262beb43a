/*
 * Holds a fixed choice of stage axes: an X, a Y and a focus axis, each possibly null, plus any
 * number of extra axes, all as SubDeviceId values. It converts to and from a JSONObject through
 * ConfigJsonConverter, using the keys "X", "Y", "Focus" and an "ExtraAxis" array. A missing key
 * reads back as null and a null axis is left out on write, so a round trip keeps the nulls.
 * Grouping getters split the axes into primary (X, Y) and secondary (focus, extras), and getStage
 * matches X and Y against the stages known to AllDevices.
 */
package basicElement.displaySettings;

import basicElement.device.AllDevices;
import basicElement.device.Stage;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AxisEditorParams implements Serializable{

	private static final long serialVersionUID = 2971107365502796985L;
	private final SubDeviceId xAxis;
	private final SubDeviceId yAxis;
	private final SubDeviceId focusAxis;
	/**
	 * The constructors copy into this list and getExtraAxis returns only an unmodifiable view, so
	 * its contents cannot change after construction.
	 */
	private final List<SubDeviceId> extraAxis = new ArrayList<>();
	
	public AxisEditorParams(final SubDeviceId xAxis, final SubDeviceId yAxis, final SubDeviceId focusAxis, final List<SubDeviceId> extraAxis) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.focusAxis = focusAxis;
		// A null list is treated as no extra axes.
		if(extraAxis != null)
			this.extraAxis.addAll(extraAxis);
	}

	public AxisEditorParams (final JSONObject json) throws JSONException {
		this.xAxis = fromJson(json, "X");
		this.yAxis = fromJson(json, "Y");
		this.focusAxis = fromJson(json, "Focus");
		// optJSONArray gives null when the key is absent or is not an array, so JSON without
		// "ExtraAxis" yields an empty list.
		JSONArray otherAxisJson = json.optJSONArray("ExtraAxis");
		if(otherAxisJson != null) {
			for(int i=0; i<otherAxisJson.length(); i++) {
				extraAxis.add(ConfigJsonConverter.createSubDeviceId(otherAxisJson.getJSONObject(i)));
			}
		}
	}

	/**
	 * An absent key gives null, but a key whose value is not a JSON object makes getJSONObject
	 * throw JSONException.
	 */
	private static SubDeviceId fromJson(final JSONObject json, final String key) throws JSONException {
		if(json.has(key))
			return ConfigJsonConverter.createSubDeviceId(json.getJSONObject(key));
		else
			return null;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		addToJson(json, xAxis, "X");
		addToJson(json, yAxis, "Y");
		addToJson(json, focusAxis, "Focus");
		JSONArray otherAxisJson = new JSONArray();
		for(final SubDeviceId id : extraAxis) {
			otherAxisJson.put(ConfigJsonConverter.toJson(id));
		}
		// "ExtraAxis" is always written, even when empty, whereas a null single axis is omitted.
		json.put("ExtraAxis", otherAxisJson);
		return json;
	}

	private static void addToJson(JSONObject json, SubDeviceId id, String key) throws JSONException {
		if(id != null)
			json.put(key, ConfigJsonConverter.toJson(id));
	}

	public SubDeviceId getxAxis() {
		return xAxis;
	}

	public SubDeviceId getyAxis() {
		return yAxis;
	}

	public SubDeviceId getFocusAxis() {
		return focusAxis;
	}

	/**
	 * Null axes are skipped, so the list holds zero to two entries; with only X set it is [X].
	 */
	public List<SubDeviceId> getPrimaryAxis() {
		List<SubDeviceId> res = new ArrayList<>(2);
		if(xAxis != null)
			res.add(xAxis);
		if(yAxis != null)
			res.add(yAxis);
		return res;
	}

	public List<SubDeviceId> getSecondaryAxis() {
		List<SubDeviceId> res = new ArrayList<>(extraAxis.size() + 1);
		if(focusAxis != null)
			res.add(focusAxis);
		res.addAll(extraAxis);
		return res;
	}

	/**
	 * The order is X, Y, Focus and then the extras, with nulls skipped; e.g. X, Focus and one
	 * extra give [X, Focus, extra].
	 */
	public List<SubDeviceId> getAllAxis() {
		List<SubDeviceId> res = new ArrayList<>(extraAxis.size() + 3);
		res.addAll(getPrimaryAxis());
		res.addAll(getSecondaryAxis());
		return res;
	}

	public List<SubDeviceId> getExtraAxis() {
		return Collections.unmodifiableList(extraAxis);
	}

	/**
	 * Returns the first stage whose X and Y identifiers equal both axes, and null when either axis
	 * is null or no stage matches.
	 */
	public Stage getStage() {
		for(Stage stage : AllDevices.getStages()) {
			if(xAxis != null && yAxis != null && 
					stage.getXAxisIdentifier().equals(xAxis) && stage.getYAxisIdentifier().equals(yAxis))
				return stage;
		}
		return null;
	}

	@Override
	public int hashCode() {
		// hashCode and equals use the same four fields, and the extra axes compare by list order.
		return Objects.hash(extraAxis, focusAxis, xAxis, yAxis);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AxisEditorParams other = (AxisEditorParams) obj;
		return Objects.equals(extraAxis, other.extraAxis) && Objects.equals(focusAxis, other.focusAxis)
				&& Objects.equals(xAxis, other.xAxis) && Objects.equals(yAxis, other.yAxis);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AxisEditorParams [xAxis=");
		builder.append(xAxis);
		builder.append(", yAxis=");
		builder.append(yAxis);
		builder.append(", focusAxis=");
		builder.append(focusAxis);
		builder.append(", extraAxis=");
		builder.append(extraAxis);
		builder.append("]");
		return builder.toString();
	}
	
}
