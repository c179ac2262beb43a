/*
 * Holds one entry of the channel dimension as an immutable value: its preset, camera names,
 * exposure and time filter. The JSON constructor reads the keys that toJson writes (channel,
 * cameras, exposure, timeFilter) and passes them to the main constructor.
 */
package basicElement.mda.summary;

import com.inscoper.config.converter.json.ConfigJsonConverter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel of the channel dimension: its device preset, the cameras taking it, their exposure
 * (µs) and the time points it is taken at. Each camera gives one image.
 */
public class ChannelObjSummary {
	private final PresetChannel channel;
	private final List<String> cameras;
	private final double exposure;
	private final ChannelTimeFilterType chanTimeFilterType;

	public ChannelObjSummary(PresetChannel channel, List<String> cameras, double exposure, ChannelTimeFilterType chanTimeFilterType) {
		this.channel = channel;
		// List.copyOf gives an unmodifiable copy, so getCameras can return it directly. It throws
		// NullPointerException on a null list or a null name.
		this.cameras = List.copyOf(cameras);
		this.exposure = exposure;
		this.chanTimeFilterType = chanTimeFilterType;
	}

	public ChannelObjSummary(JSONObject json) throws JSONException {
		this(new PresetChannel(json.getJSONObject("channel")), ConfigJsonConverter.getStrings(json, "cameras"),
				json.getDouble("exposure"), ChannelTimeFilterType.valueOf(json.getString("timeFilter")));
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("channel", channel.toJson()).put("cameras", new JSONArray(cameras))
				.put("exposure", exposure).put("timeFilter", chanTimeFilterType.name());
	}

	public PresetChannel getChannel() {
		return channel;
	}

	public List<String> getCameras() {
		return cameras;
	}

	public double getExposure() {
		return exposure;
	}

	public ChannelTimeFilterType getChanTimeFilterType() {
		return chanTimeFilterType;
	}
}
