/*
 * The multi-position dimension, built from a list of positions or read from JSON; both
 * constructors hand everything to the shared multi-position base class.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.xyDimension.PositionObj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The multi-position dimension.
 */
public class MultiPositionsSummary extends AbstractMultiPositionsSummary {

	public MultiPositionsSummary(String name, int order, List<PositionObj> positions, boolean used) {
		super(name, order, positions, used);
	}

	public MultiPositionsSummary(JSONObject json) throws JSONException {
		super(json);
	}

	/**
	 * Images of this dimension are indexed by position, the same index type the tiling dimension
	 * reports.
	 */
	@Override
	public IndexType getImageIndex() {
		return IndexType.position;
	}
}
