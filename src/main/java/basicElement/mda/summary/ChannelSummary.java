package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import com.inscoper.api.InscoperException;
import com.inscoper.utils.json.JsonConvertible;
import com.inscoper.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

	/**
	 * One index per camera of each channel, with the channel's device values; a channel taken at
	 * the first time point only is left out of the others.
	 */
	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws InscoperException {
		List<DimensionDeviceParameterMap> res = new ArrayList<>();
		int index = 0;
		for (ChannelObjSummary chan : channelList) {
			for (int i = 0; i < chan.getCameras().size(); i++, index++)
				if (chan.getChanTimeFilterType() == ChannelTimeFilterType.ALL || imageIndex.get(IndexType.time) == 0)
					res.add(new DimensionDeviceParameterMap(index, chan.getChannel().generateStatus()));
		}
		return res;
	}

	/** The channel taking the image of this channel index, and its camera. */
	public Pair<ChannelObjSummary, String> getChannelCamera(int index) {
		for (ChannelObjSummary chan : channelList) {
			if (index < chan.getCameras().size())
				return new Pair<>(chan, chan.getCameras().get(index));
			index -= chan.getCameras().size();
		}
		return null;
	}

	@Override
	public int getImageNumberImpl() {
		return channelList.stream().mapToInt(c -> c.getCameras().size()).sum();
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
