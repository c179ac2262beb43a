/*
 * A named preset of device values: it adds a name to the base preset's elements, reads and writes
 * both as JSON, and shows itself by its name.
 */
package basicElement.mda.summary;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;

import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named preset of device values, such as an imaging channel.
 */
public class PresetChannel extends PresetDevice<PresetChannel> {
	private String name;

	public PresetChannel(String name) {
		this.name = name;
	}

	public PresetChannel(String name, Map<SubDeviceId, ChannelElement> elements) {
		super(elements);
		this.name = name;
	}

	/**
	 * Reads {"Name": ..., "Elements": [element, ...]}.
	 */
	public PresetChannel(JSONObject json) throws JSONException {
		this.name = json.getString("Name");
		// Name is required, but a missing Elements array only leaves the preset empty.
		JSONArray array = json.optJSONArray("Elements");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				put(new ChannelElement(array.getJSONObject(i)));
			}
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Name", name);
		JSONArray array = new JSONArray();
		// Elements are written in the base map's insertion order, and reading puts them back in
		// array order, so a round trip keeps their order.
		for (ChannelElement element : elements.values()) {
			array.put(element.toJson());
		}
		json.put("Elements", array);
		return json;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		// The base check compares classes first and && stops there, so the cast only runs on a
		// PresetChannel; equal elements with different names are not equal.
		return super.equals(obj) && Objects.equals(name, ((PresetChannel) obj).name);
	}

	@Override
	public int hashCode() {
		// The name is combined with the elements' hash, so presets that are equal also hash alike.
		return Objects.hash(name, super.hashCode());
	}

	@Override
	public String toString() {
		return name;
	}
}
