/*
 * Holds TIRF calibration points plus a local offset and gain, and lazily builds a model from the
 * points that yields a point for an angle and a ratio. Each mutator clears valid, and each query
 * rebuilds the model first while valid is false, so queries use the current points. All public
 * methods are synchronized on the instance. Only the points are read from and written to JSON.
 * Calibrated points apply a gain and an offset around (0.5, 0.5), taken from the manager's static
 * parameters when present, otherwise from the local lists, otherwise neutral values.
 */
package basicElement.device.calibration.tirf;

import basicElement.roi.PointDouble;

import com.inscoper.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TirfCalibration {

	private List<PointDouble> points = new ArrayList<>();

	private List<Double> localOffset = new ArrayList<>();

	private List<Double> localGain = new ArrayList<>();

	/**
	 * Stays false until a model has been built for the current points, and defaults to false, so
	 * the first query always builds the model.
	 */
	private boolean valid;

	/**
	 * Null until the first query builds it.
	 */
	TirfCalibrationModel model;

	public TirfCalibration() {};

	/**
	 * Offset and gain are not read from JSON and stay empty.
	 */
	public TirfCalibration(JSONObject json) throws JSONException {
		points = JsonConvertible.getList(json.optJSONArray("Points"), PointDouble::new);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Points", JsonConvertible.toJsonArray(points, PointDouble::toJson));
		return json;
	}

	public synchronized void addPoint(PointDouble p) {
		points.add(p);
		valid = false;
	}

	public synchronized void addPoint(Collection<PointDouble> points) {
		this.points.addAll(points);
		valid = false;
	}

	public synchronized void setPoints(Collection<PointDouble> points) {
		this.points.clear();
		this.points.addAll(points);
		valid = false;
	}

	/**
	 * Stored as [x, y]; getOrbitalPoint reads index 0 for x and index 1 for y.
	 */
	public synchronized void setOffset(double offsetToBaseX, double offsetToBaseY) {
		localOffset.clear();
		localOffset.add(offsetToBaseX);
		localOffset.add(offsetToBaseY);
		valid = false;
	}

	public synchronized void setGain(double gainX, double gainY) {
		localGain.clear();
		localGain.add(gainX);
		localGain.add(gainY);
		valid = false;
	}

	public synchronized void clearPoints() {
		this.points.clear();
		valid = false;
	}

	/**
	 * Returns read-only views of the live lists, so later changes to the calibration show through
	 * them.
	 */
	public synchronized List<PointDouble> getPoints() {
		return Collections.unmodifiableList(points);
	}

	public synchronized List<Double> getOffset() {
		return Collections.unmodifiableList(localOffset);
	}

	public synchronized List<Double> getGain() {
		return Collections.unmodifiableList(localGain);
	}

	public synchronized PointDouble getUncalibratedOrbitalPoint(double theta, double ratio) {
		if (!valid) {
			initializeModel();
			valid = true;
		}
		return model.getPoint(theta, ratio);
	}

	/**
	 * Samples nStep angles over a full turn starting at -π: nStep 4 gives -π, -π/2, 0 and π/2, and
	 * never reaches π. With nStep 0 the step is infinite and the loop does not run, so the result
	 * is an empty list.
	 */
	public synchronized List<PointDouble> getUncalibratedAsymutalPoints(int nStep, double ratio) {
		if (!valid) {
			initializeModel();
			valid = true;
		}
		double angleCenter = 0.0;
		double angleLength = 2 * Math.PI;
		List<PointDouble> interpolatedPoints = new ArrayList<>();
		double step = angleLength / nStep;
		double angleStart = angleCenter - angleLength / 2;
		for (int idx = 0; idx < nStep; idx++) {
			double theta = angleStart + step * idx;
			interpolatedPoints.add(getUncalibratedOrbitalPoint(theta, ratio));
		}
		return interpolatedPoints;
	}

	/**
	 * Point of the model with offset and gain applied around the center (0.5, 0.5).
	 * 
	 * @param theta
	 * @param ratio
	 * @return PointDouble
	 */
	public synchronized PointDouble getOrbitalPoint(double theta, double ratio) {
		if (!valid) {
			initializeModel();
			valid = true;
		}
		PointDouble unCalibratedPoint = model.getPoint(theta, ratio);
		double x = unCalibratedPoint.x;
		double y = unCalibratedPoint.y;
		double offsetX, offsetY, gainX, gainY;
		// Manager parameters take priority, and the casts need all four keys present as Double
		// values; a missing key would throw when the null is unboxed.
		if (!TirfCalibrationManager.offsetAndGainParameters.getStaticParameters().isEmpty()) {
			offsetX = (Double) TirfCalibrationManager.offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.OFFSET_X);
			offsetY = (Double) TirfCalibrationManager.offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.OFFSET_Y);
			gainX = (Double) TirfCalibrationManager.offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.GAIN_X);
			gainY = (Double) TirfCalibrationManager.offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.GAIN_Y);
		} else if (!localOffset.isEmpty() && !localGain.isEmpty()) {
			offsetX = localOffset.get(0);
			offsetY = localOffset.get(1);
			gainX = localGain.get(0);
			gainY = localGain.get(1);
		} else {
			offsetX = 0.0;
			offsetY = 0.0;
			gainX = 1.0;
			gainY = 1.0;
		}
		// With gain 2 and offset 0.1, x = 0.6 gives (0.1 × 2) + 0.1 + 0.5 = 0.8.
		PointDouble calibratedPoint = new PointDouble((x - 0.5) * gainX + offsetX + 0.5,
				(y - 0.5) * gainY + offsetY + 0.5);
		return calibratedPoint;
	}

	/**
	 * @param nStep
	 * @param ratio
	 * @param angleCenter
	 * @param angleLength
	 * @return List<PointDouble>
	 */
	public synchronized List<PointDouble> getAsymutalPoints(int nStep, double ratio, double angleCenter, double angleLength) {
		if (!valid) {
			initializeModel();
			valid = true;
		}
		List<PointDouble> interpolatedPoints = new ArrayList<>();
		double step = angleLength / nStep;
		double angleStart = angleCenter - angleLength / 2;
		for (int idx = 0; idx < nStep; idx++) {
			double theta = angleStart + step * idx;
			interpolatedPoints.add(getOrbitalPoint(theta, ratio));
		}
		return interpolatedPoints;
	}

	/**
	 * The model class depends on the point count. With no points it is a single-point model at
	 * (0.5, 0.5), with one point a single-point model at that point, and with two points the
	 * two-point circle. Three, four, five, and six or more points each select the next model class
	 * in turn. computeModel then receives the whole list.
	 */
	private void initializeModel() {
		switch (points.size()) {
		case 0:
			model = new TirfCalibrationMonoPointModel(new PointDouble(0.5, 0.5));
			break;
		case 1:
			model = new TirfCalibrationMonoPointModel(points.get(0));
			break;
		case 2:
			model = new TirfCalibrationCircle2PointsModel();
			break;
		case 3:
			model = new TirfCalibrationCircleModel();
			break;
		case 4:
			model = new TirfCalibrationEllipseAlignedModel();
			break;
		case 5:
			model = new TirfCalibrationEllipseGenericModel();
			break;
		default:
			model = new TirfCalibrationPotatoidModel();
			break;
		}
		model.computeModel(points);
	}
}
