package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The time dimension: a number of time points taken every interval (µs), or as fast as possible
 * in burst mode.
 */
public class TimeSummary extends AbstractTimeSummary {

	public TimeSummary(String name, int images, int order, long interval, boolean used, boolean burstMode) {
		super(name, images, order, interval, used, burstMode);
	}

	public TimeSummary(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public IndexType getImageIndex() {
		return IndexType.time;
	}
}
