package basicElement.mda.summary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description of an acquisition: the cameras taking it and its dimensions, which
 * {@link #refreshSortedList()} puts in acquisition order.
 */
public class MdaSummary {
	List<DimensionSummary> sortedDimensions = new ArrayList<>();
	private TimeSummary time;
	private ChannelSummary channels;
	private final List<AcquisitionModifier> acqModifiers = new ArrayList<>();
	private List<String> mainCamera = new ArrayList<>();

	/**
	 * With createDimensions, the dimensions start unused with one image each.
	 */
	public MdaSummary(boolean createDimensions) {
		if (createDimensions) {
			time = new TimeSummary("Time", 1, 0, 0, false, false);
			channels = new ChannelSummary("Channel", 0, List.of(), false);
		}
		refreshSortedList();
	}

	public TimeSummary getTime() {
		return time;
	}

	public ChannelSummary getChannels() {
		return channels;
	}

	public List<AcquisitionModifier> getAcqModifiers() {
		return acqModifiers;
	}

	public void setMainCamera(List<String> mainCamera) {
		this.mainCamera = new ArrayList<>(mainCamera);
	}

	public void refreshSortedList() {
		List<DimensionSummary> dimensions = new ArrayList<>();
		for (DimensionSummary dim : new DimensionSummary[] { channels, time }) {
			if (dim != null) {
				dim.setMdaSummary(this);
				dimensions.add(dim);
			}
		}
		dimensions.sort(Comparator.comparingInt(DimensionSummary::getOrder));
		sortedDimensions = dimensions;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("MainCamera", new JSONArray(mainCamera));
		JSONArray dims = new JSONArray();
		for (DimensionSummary dim : sortedDimensions) {
			dims.put(dim.toJson());
		}
		json.put("Dimensions", dims);
		return json;
	}
}
