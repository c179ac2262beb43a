/*
 * Describes a dimension made of stage positions in which only active positions produce images. The
 * count, the generated indexes and getExposure all filter on isActive, so they share the same
 * numbering from 0 over active positions only. The axis and the move strategy are optional: they
 * are written to JSON only when set and are reset to null when absent on update.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.XyMoveStrategy;

import com.inscoper.api.InscoperException;
import com.inscoper.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of stage positions on the given axes; one image per active position. A null move
 * strategy is the fastest move.
 */
public abstract class AbstractMultiPositionsSummary extends DimensionSummary {
	private List<PositionObj> positions = new ArrayList<>();
	private AxisEditorParams axis;
	private XyMoveStrategy moveStrategy;

	protected AbstractMultiPositionsSummary(String name, int order, List<PositionObj> positions, boolean used) {
		super(name, order, used);
		// The list is copied here, but getPositions returns this internal list, so edits made
		// through it change the image count and the indexes.
		this.positions = new ArrayList<>(positions);
	}

	protected AbstractMultiPositionsSummary(JSONObject json) throws JSONException {
		update(json);
	}

	public List<PositionObj> getPositions() {
		return positions;
	}

	public AxisEditorParams getAxis() {
		return axis;
	}

	public void setAxis(AxisEditorParams axis) {
		this.axis = axis;
	}

	public XyMoveStrategy getMoveStrategy() {
		return moveStrategy;
	}

	public void setMoveStrategy(XyMoveStrategy moveStrategy) {
		this.moveStrategy = moveStrategy;
	}

	@Override
	public int getImageNumberImpl() {
		return (int) positions.stream().filter(PositionObj::isActive).count();
	}

	/** One index per active position, with its device values. */
	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws InscoperException {
		List<DimensionDeviceParameterMap> res = new ArrayList<>();
		for (PositionObj position : positions)
			if (position.isActive())
				res.add(new DimensionDeviceParameterMap(res.size(), position.generateStatus()));
		return res;
	}

	/** The exposure the image's position has for its channel camera, else the given one. */
	public double getExposure(ImageIndex index, double exposure) {
		// The index is looked up in the active sublist, matching getNextImageParams; an index past
		// its end throws IndexOutOfBoundsException.
		double[] custom = positions.stream().filter(PositionObj::isActive).toList().get(index.get(getImageIndex())).getExposurePerChannel();
		int channel = index.get(IndexType.channel);
		// With custom {NaN, 50}, channel 0 keeps the given exposure, channel 1 gets 50, and
		// channels 2 and above get the given one.
		return custom != null && channel < custom.length && !Double.isNaN(custom[channel]) ? custom[channel] : exposure;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson().put("positions", JsonConvertible.toJsonArray(positions, PositionObj::toJson));
		if (axis != null)
			json.put("axis", axis.toJson());
		if (moveStrategy != null)
			json.put("moveStrategy", moveStrategy.toJson());
		return json;
	}

	@Override
	public void update(JSONObject json) throws JSONException {
		super.update(json);
		positions = JsonConvertible.getList(json.optJSONArray("positions"), PositionObj::new);
		// A missing key clears the axis instead of keeping the old one, so update fully replaces
		// the state.
		axis = json.has("axis") ? new AxisEditorParams(json.getJSONObject("axis")) : null;
		moveStrategy = XyMoveStrategy.fromJson(json.optJSONObject("moveStrategy"));
	}
}
