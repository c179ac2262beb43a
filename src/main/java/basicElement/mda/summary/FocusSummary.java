/*
 * Specialises the device range stack for focus: stepping and JSON handling are inherited, and only
 * the image index is fixed to focus, so each plane fills that index.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;

import com.inscoper.api.SubDeviceId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The z-stack dimension: planes of the focus device.
 */
public class FocusSummary extends AbstractDeviceMinMaxSummary {

	public FocusSummary(String name, int order, boolean used, SubDeviceId deviceId, double min, double max, double step) {
		super(name, order, used, deviceId, min, max, step);
	}

	public FocusSummary(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public IndexType getImageIndex() {
		return IndexType.focus;
	}
}
