package basicElement.mda.summary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The time dimension: a number of time points taken every interval (µs), or as fast as possible
 * in burst mode.
 */
public class TimeSummary extends DimensionSummary {
	private int imageNumber;
	private long interval;
	private boolean burstMode;

	public TimeSummary(String name, int images, int order, long interval, boolean used, boolean burstMode) {
		super(name, order, used);
		this.imageNumber = images;
		this.interval = interval;
		this.burstMode = burstMode;
	}

	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}

	@Override
	public int getImageNumberImpl() {
		return imageNumber;
	}

	public long getInterval() {
		return interval;
	}

	public boolean isBurstMode() {
		return burstMode;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject res = super.toJson();
		res.put("interval", interval);
		res.put("imageNumber", imageNumber);
		return res;
	}
}
