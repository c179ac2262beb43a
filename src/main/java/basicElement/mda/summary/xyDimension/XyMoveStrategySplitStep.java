package basicElement.mda.summary.xyDimension;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import java.util.ArrayList;
import java.util.List;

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

	/**
	 * The stage points on the way from the x, y values of one status to those of the next, the
	 * last excluded: along X, then along Y, each move at most the step long. The other devices
	 * keep their values of the first status.
	 */
	public List<Status> getMoves(SubDeviceId x, SubDeviceId y, Status from, Status to) throws InscoperException {
		double x0 = from.getParamDoubleValue(x);
		double y0 = from.getParamDoubleValue(y);
		double x1 = to.getParamDoubleValue(x);
		double y1 = to.getParamDoubleValue(y);
		int nx = steps(x1 - x0);
		int ny = steps(y1 - y0);
		List<Status> res = new ArrayList<>();
		for (int i = 1; i < nx + ny; i++) {
			Status status = new Status(from, true);
			status.getTags().clear();
			status.addParam(x, i < nx ? x0 + (x1 - x0) * i / nx : x1);
			status.addParam(y, i <= nx ? y0 : y0 + (y1 - y0) * (i - nx) / ny);
			res.add(status);
		}
		return res;
	}

	private int steps(double length) {
		return length == 0 ? 0 : step > 0 ? (int) Math.ceil(Math.abs(length) / step) : 1;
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
