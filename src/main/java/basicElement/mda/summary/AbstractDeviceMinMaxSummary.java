/*
 * Describes a dimension that steps one device through a range of values, giving one image per
 * value. getImageNumberImpl counts the values from min, max and step, and getNextImageParams turns
 * each value into a Status for deviceId, in the stack order and optionally with the middle plane
 * first. toJson and update use the same keys, and the JSON constructor relies on update to set
 * every field.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.mda.StackReferenceMode;

/**
 * A stack of values of one numeric device, from min to max every step (firmware units): one image
 * per value.
 */
public abstract class AbstractDeviceMinMaxSummary extends DimensionSummary {
	private SubDeviceId deviceId;
	private double min;
	private double max;
	private double step;
	private StackReferenceMode referenceMode = StackReferenceMode.TOP_AND_BOTTOM;
	private boolean centerFirst;
	private StackOrderMode stackOrderMode = StackOrderMode.MIN_TO_MAX;

	protected AbstractDeviceMinMaxSummary(String name, int order, boolean used, SubDeviceId deviceId, double min, double max, double step) {
		super(name, order, used);
		this.deviceId = deviceId;
		this.min = min;
		this.max = max;
		this.step = step;
	}

	protected AbstractDeviceMinMaxSummary(JSONObject json) throws JSONException {
		update(json);
	}

	public SubDeviceId getDeviceId() {
		return deviceId;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getStep() {
		return step;
	}

	public StackReferenceMode getReferenceMode() {
		return referenceMode;
	}

	public void setReferenceMode(StackReferenceMode referenceMode) {
		this.referenceMode = referenceMode;
	}

	public boolean isCenterFirst() {
		return centerFirst;
	}

	public void setCenterFirst(boolean centerFirst) {
		this.centerFirst = centerFirst;
	}

	public StackOrderMode getStackOrderMode() {
		return stackOrderMode;
	}

	public void setStackOrderMode(StackOrderMode stackOrderMode) {
		this.stackOrderMode = stackOrderMode;
	}

	/** Range 10 with step 3 gives 4 values; a zero step gives one. */
	@Override
	public int getImageNumberImpl() {
		// Truncation drops a partial last step, so max is reached only when the range is a whole
		// number of steps. abs makes min > max count the same as min < max.
		return step == 0 ? 1 : (int) (Math.abs(max - min) / step) + 1;
	}

	/**
	 * One index per plane, from min to max or from max to min; centre first, the middle plane of
	 * that order comes first.
	 */
	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws InscoperException {
		List<DimensionDeviceParameterMap> res = new ArrayList<>();
		int number = getImageNumberImpl();
		// sign makes the walk head from min toward max in either direction; when min == max it is
		// 0 and the single value is min.
		double sign = Math.signum(max - min);
		for (int i = 0; i < number; i++) {
			Status status = new Status();
			// MAX_TO_MIN walks back from max by whole steps, so with min 0, max 10 and step 3 it
			// gives 10, 7, 4, 1, not 9, 6, 3, 0. The index i is the place in the walk, not in
			// value order.
			status.addParam(deviceId, stackOrderMode == StackOrderMode.MIN_TO_MAX ? min + sign * i * step : max - sign * i * step);
			res.add(new DimensionDeviceParameterMap(i, status));
		}
		// (number - 1) / 2 is the lower middle for an even count: with 4 planes, [0,1,2,3] becomes
		// [1,0,2,3], and each map keeps its own index.
		if (centerFirst)
			res.add(0, res.remove((number - 1) / 2));
		return res;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson().put("device", ConfigJsonConverter.toJson(deviceId)).put("min", min).put("max", max).put("step", step)
				.put("referenceMode", referenceMode.name()).put("centerFirst", centerFirst).put("stackOrderMode", stackOrderMode.name());
	}

	@Override
	public void update(JSONObject json) throws JSONException {
		super.update(json);
		// get* calls throw JSONException on a missing key, and valueOf throws
		// IllegalArgumentException on an unknown name.
		deviceId = ConfigJsonConverter.getSubDeviceId(json, "device");
		min = json.getDouble("min");
		max = json.getDouble("max");
		step = json.getDouble("step");
		referenceMode = StackReferenceMode.valueOf(json.getString("referenceMode"));
		centerFirst = json.getBoolean("centerFirst");
		stackOrderMode = StackOrderMode.valueOf(json.getString("stackOrderMode"));
	}
}
