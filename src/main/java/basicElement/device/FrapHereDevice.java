/*
 * Holds the FRAP spot position as an integer point and forwards each value that is set to the
 * controller. setValue clamps the point to the scanner range, stores it and queues a send. It
 * fires the value listeners only when the point changed. The send builds a FrapHere function with
 * x and y and adds it to a fresh Status through the FRAP device. It then runs the FrapHere recipe
 * without an image on a background runner. The inversion flags and joystick steps are only stored
 * and exposed to the device field.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.fxElement.deviceField.FrapHereDeviceField;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.config.iis.display.DisplayLocationType;
import com.inscoper.config.iis.display.data.StringDeviceData;

import java.util.HashMap;
import java.util.Objects;

import utils.RunThreadOneByOne;

/**
 * Position of the FRAP spot in the scanner range, one point clamped to [min, max] on each axis.
 */
public class FrapHereDevice extends SetGetDevice {

	private static final int SCANNER_MIN = 0;
	/**
	 * Both axes share the range 0 to 65535; the starting point is its middle, 32767 after integer
	 * division.
	 */
	private static final int SCANNER_MAX = 65535;

	private final boolean xInversed;
	private final boolean yInversed;
	private final boolean xAndyInversed;
	private final PointDouble[] joystickStep;
	private PointInt value = new PointInt((SCANNER_MIN + SCANNER_MAX) / 2, (SCANNER_MIN + SCANNER_MAX) / 2);
	private final RunThreadOneByOne sender = new RunThreadOneByOne(true);

	public FrapHereDevice(Hardware hardware, boolean xInversed, boolean yInversed, boolean xAndyInversed, PointDouble[] joystickStep,
			EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager) {
		super(hardware, createData(), null, eventDispatcher, deviceManager);
		this.xInversed = xInversed;
		this.yInversed = yInversed;
		this.xAndyInversed = xAndyInversed;
		this.joystickStep = joystickStep;
	}

	private static StringDeviceData createData() {
		StringDeviceData data = new StringDeviceData();
		data.setSubDeviceId(null, "FrapHere");
		data.setDisplayedName("FrapHere");
		data.setLocationType(DisplayLocationType.HIDDEN);
		return data;
	}

	@Override
	public void setValue(Object newValue) {
		// Anything other than a PointInt is ignored and leaves the value unchanged.
		PointInt point = convertValue(newValue);
		if (point != null) {
			// Example: (70000, -5) becomes (65535, 0).
			point = new PointInt(Math.max(getMinX(), Math.min(getMaxX(), point.getX())), Math.max(getMinY(), Math.min(getMaxY(), point.getY())));
			boolean changed = !Objects.equals(value, point);
			value = point;
			// The point is sent even when it is unchanged, so setting the same point again re-runs
			// the recipe; the listeners run only on a change.
			commitValueToDriver();
			if (changed) {
				runValueListeners();
			}
		}
	}

	/**
	 * This device has no device manager: the point goes to the controller as the ILDA "FrapHere" function, run in
	 * the background as a recipe of that name; only the last point waiting is sent.
	 */
	@Override
	protected void commitValueToDriver() {
		// The current point is captured now, so the queued task sends this value even if value
		// changes before the task runs.
		PointInt point = value;
		sender.add(()->{
			RoiFrapFunction fct = new RoiFrapFunction("FrapHere", 2);
			fct.add("x", point.getX());
			fct.add("y", point.getY());
			Status status = new Status();
			AllDevices.getFrap().addToStatus(status, new HashMap<>(), fct);
			try {
				ReceipeUtils.doReceipe("FrapHere", new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status), true);
			} catch (InscoperException e) {
				// A controller failure surfaces as an unchecked exception on the runner's thread.
				throw new InscoperRuntimeException(e);
			}
		});
	}

	@Override
	public PointInt getValue() {
		return value;
	}

	@Override
	public PointInt convertValue(Object val) {
		return val instanceof PointInt point ? point : null;
	}

	@Override
	public DeviceField<FrapHereDevice> createDeviceField() {
		return new FrapHereDeviceField(this, true, true, true);
	}

	public int getMinX() {
		return SCANNER_MIN;
	}

	public int getMaxX() {
		return SCANNER_MAX;
	}

	public int getMinY() {
		return SCANNER_MIN;
	}

	public int getMaxY() {
		return SCANNER_MAX;
	}

	public boolean isXInversed() {
		return xInversed;
	}

	public boolean isYInversed() {
		return yInversed;
	}

	public boolean isXAndYInversed() {
		return xAndyInversed;
	}

	public PointDouble[] getJoystickStep() {
		return joystickStep;
	}
}
