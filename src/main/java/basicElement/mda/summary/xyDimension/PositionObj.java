/*
 * Holds one stage position as a preset of axis sub-device values, plus its group, tag, active flag
 * and optional exposure per channel, and converts it to and from JSON. The JSON constructor first
 * builds an empty preset through the main constructor. It then adds each parsed channel element
 * with put, so elements come only from the "elements" array. toJson writes the same keys it reads
 * and leaves out "exposurePerChannel" when the array is null, which a reload turns back into null.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.mda.summary.PresetDevice;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.json.JsonConvertible;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stage position: the values of the axis sub-devices to go to, its tag and group, whether it is
 * taken, and optionally its own exposure per channel camera (null: the channels' exposures).
 */
public class PositionObj extends PresetDevice<PositionObj> implements XYElemData {
	private String groupName;
	private String tag;
	private double[] exposurePerChannel;
	/**
	 * Defaults to true, the same default the JSON constructor uses when "active" is absent; the
	 * no-argument constructor keeps it.
	 */
	private boolean active = true;

	public PositionObj() {
	}

	public PositionObj(String groupName, String tag, Map<SubDeviceId, ChannelElement> elements, double[] exposurePerChannel, boolean active) {
		super(elements);
		this.groupName = groupName;
		this.tag = tag;
		this.exposurePerChannel = exposurePerChannel;
		this.active = active;
	}

	public PositionObj(JSONObject json) throws JSONException {
		// A missing group or tag stays null, and an empty map is passed up so the elements read
		// below are the only ones added.
		this(json.optString("group", null), json.optString("tag", null), Map.of(), null, json.optBoolean("active", true));
		JsonConvertible.getList(json.optJSONArray("elements"), ChannelElement::new).forEach(this::put);
		JSONArray exposure = json.optJSONArray("exposurePerChannel");
		if (exposure != null) {
			exposurePerChannel = new double[exposure.length()];
			for (int i = 0; i < exposurePerChannel.length; i++)
				exposurePerChannel[i] = exposure.getDouble(i);
		}
	}

	public JSONObject toJson() throws JSONException {
		// Only the values of the inherited elements map are written; on reading, each element is
		// handed to put one by one.
		JSONObject json = new JSONObject().put("group", groupName).put("tag", tag).put("active", active)
				.put("elements", JsonConvertible.toJsonArray(elements.values(), ChannelElement::toJson));
		if (exposurePerChannel != null)
			json.put("exposurePerChannel", new JSONArray(exposurePerChannel));
		return json;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public double[] getExposurePerChannel() {
		return exposurePerChannel;
	}

	public void setExposurePerChannel(double[] exposurePerChannel) {
		this.exposurePerChannel = exposurePerChannel;
	}
}
