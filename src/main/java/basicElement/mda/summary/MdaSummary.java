package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;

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
public class MdaSummary implements Cloneable {
	List<DimensionSummary> sortedDimensions = new ArrayList<>();
	private TimeSummary time;
	private ChannelSummary channels;
	private FocusSummary focus;
	private MultiPositionsSummary positions;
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

	public FocusSummary getFocus() {
		return focus;
	}

	public void setFocus(FocusSummary focus) {
		this.focus = focus;
	}

	public void setPositions(MultiPositionsSummary positions) {
		this.positions = positions;
	}

	/** The dimension whose images are indexed by type, null when there is none. */
	public DimensionSummary getDimension(IndexType type) {
		for (DimensionSummary dim : sortedDimensions) {
			if (dim.getImageIndex() == type) {
				return dim;
			}
		}
		return null;
	}

	/** Copy with copies of the dimensions. */
	@Override
	public MdaSummary clone() {
		MdaSummary copy = new MdaSummary(false);
		copy.time = time == null ? null : (TimeSummary) time.clone();
		copy.channels = channels == null ? null : (ChannelSummary) channels.clone();
		copy.focus = focus == null ? null : (FocusSummary) focus.clone();
		copy.positions = positions == null ? null : (MultiPositionsSummary) positions.clone();
		copy.acqModifiers.addAll(acqModifiers);
		copy.mainCamera = new ArrayList<>(mainCamera);
		copy.refreshSortedList();
		return copy;
	}

	public List<AcquisitionModifier> getAcqModifiers() {
		return acqModifiers;
	}

	public void setMainCamera(List<String> mainCamera) {
		this.mainCamera = new ArrayList<>(mainCamera);
	}

	public void refreshSortedList() {
		List<DimensionSummary> dimensions = new ArrayList<>();
		for (DimensionSummary dim : new DimensionSummary[] { channels, time, focus, positions }) {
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
