package basicElement.mda.summary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dimension of an acquisition (time, positions, ...): its name, its place in the acquisition
 * order and whether it is used. An unused dimension takes one image.
 */
public abstract class DimensionSummary {
	private String name;
	private int order;
	private boolean used;

	protected DimensionSummary() {
	}

	protected DimensionSummary(String name, int order, boolean used) {
		this.name = name;
		this.order = order;
		this.used = used;
	}

	protected DimensionSummary(DimensionSummary copy) {
		this(copy.name, copy.order, copy.used);
	}

	public int getOrder() {
		return order;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public int getImageNumber() {
		return used ? getImageNumberImpl() : 1;
	}

	public abstract int getImageNumberImpl();

	public JSONObject toJson() throws JSONException {
		JSONObject res = new JSONObject();
		res.put("name", name);
		res.put("order", order);
		res.put("used", used);
		return res;
	}
}
