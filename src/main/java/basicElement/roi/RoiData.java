package basicElement.roi;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.SwitcherDevice;

import com.inscoper.config.iis.display.DisplayLocationType;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * A region of interest, in image pixels or in scanner units. Each ROI owns two local switchers:
 * "used" (the ROI takes part in the ILDA scan, on by default) and "shown" (displayed on an image).
 */
public abstract class RoiData {

	public static final String TYPE = "Type";
	private static int roiCount = 0;

	private final SwitcherDevice usedDevice;
	private final SwitcherDevice shownDevice;

	protected RoiData() {
		int index = nextIndex();
		usedDevice = createSwitcher("Used " + index);
		shownDevice = createSwitcher("Shown " + index);
		usedDevice.setValue(true);
		shownDevice.setValue(false);
	}

	private static synchronized int nextIndex() {
		return ++roiCount;
	}

	private static SwitcherDevice createSwitcher(String device) {
		SwitcherDeviceData data = new SwitcherDeviceData();
		data.setSubDeviceId("Roi", device);
		data.setLocationType(DisplayLocationType.HIDDEN);
		data.setDisplayedName(device);
		data.setOpenValue(true);
		data.setCloseValue(false);
		return new SwitcherDevice(null, data, null, AllDevices.getEventDeviceDispatcher(), null);
	}

	/**
	 * @return null when the type is unknown
	 */
	public static RoiData importRoi(JSONObject json) {
		return switch (json.optString(TYPE)) {
		case RoiDataPoint.TYPE_NAME -> new RoiDataPoint(json);
		case RoiDataPolygon.TYPE_NAME -> new RoiDataPolygon(json);
		case RoiDataEllipse.TYPE_NAME -> new RoiDataEllipse(json);
		default -> null;
		};
	}

	public SwitcherDevice getUsedDevice() {
		return usedDevice;
	}

	public SwitcherDevice getShownDevice() {
		return shownDevice;
	}

	public Collection<Device> getSubDevices() {
		return Arrays.asList(usedDevice, shownDevice);
	}

	/**
	 * @return the points of the shape, in order
	 */
	public abstract List<PointDouble> getRealPoints();

	public abstract JSONObject toJson();
}
