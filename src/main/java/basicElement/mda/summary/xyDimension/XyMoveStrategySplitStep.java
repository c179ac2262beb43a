package basicElement.mda.summary.xyDimension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stage moves X and Y separately, in steps of at most the given length (firmware units).
 */
public class XyMoveStrategySplitStep extends XyMoveStrategy {
	private final double step;

	public XyMoveStrategySplitStep(double step) {
		this.step = step;
	}

	public double getStep() {
		return step;
	}

	@Override
	public XyMoveStrategyType getType() {
		return XyMoveStrategyType.XYSplit;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson().put("step", step);
	}
}
