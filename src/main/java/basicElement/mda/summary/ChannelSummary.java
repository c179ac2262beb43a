package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;

import com.inscoper.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel dimension: one image per camera of each channel.
 */
public class ChannelSummary extends DimensionSummary {
	private List<ChannelObjSummary> channelList = new ArrayList<>();

	public ChannelSummary(String name, int order, List<ChannelObjSummary> channelList, boolean used) {
		super(name, order, used);
		this.channelList = new ArrayList<>(channelList);
	}

	public ChannelSummary(JSONObject json) throws JSONException {
		update(json);
	}

	public List<ChannelObjSummary> getChannelList() {
		return channelList;
	}

	@Override
	public int getImageNumberImpl() {
		return channelList.stream().mapToInt(c -> c.getCameras().size()).sum();
	}

	@Override
	public boolean isImageDimension() {
		return true;
	}

	@Override
	public IndexType getImageIndex() {
		return IndexType.channel;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson().put("channels", JsonConvertible.toJsonArray(channelList, ChannelObjSummary::toJson));
	}

	@Override
	public void update(JSONObject json) throws JSONException {
		super.update(json);
		channelList = JsonConvertible.getList(json.optJSONArray("channels"), ChannelObjSummary::new);
	}
}
