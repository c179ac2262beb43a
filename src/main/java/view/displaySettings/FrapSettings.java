package view.displaySettings;

import basicElement.device.AllDevices;
import basicElement.device.FrapHereDevice;
import basicElement.roi.PointDouble;

/**
 * FRAP display settings: how the preview (X to the right, Y down) maps to the scanner, from the
 * inversions of the FRAP here device (X/Y swap first, then the mirrors), and the three joystick
 * resolutions (the device's joystick steps, else 10, 100 and 1000 scanner units).
 */
public class FrapSettings {
	private static final double[] DEFAULT_RESOLUTIONS = { 10, 100, 1000 };

	private FrapSettings() {
	}

	private static FrapHereDevice getDevice() {
		return AllDevices.getFrap() == null ? null : AllDevices.getFrap().getFrapHereDevice();
	}

	/** Preview point to scanner point. */
	public static PointDouble getRealPoint(double x, double y) {
		FrapHereDevice device = getDevice();
		if (device != null) {
			if (device.isXAndYInversed()) {
				double t = x;
				x = y;
				y = t;
			}
			if (device.isXInversed())
				x = device.getMinX() + device.getMaxX() - x;
			if (device.isYInversed())
				y = device.getMinY() + device.getMaxY() - y;
		}
		return new PointDouble(x, y);
	}

	/** Scanner point to preview point, the inverse of {@link #getRealPoint(double, double)}. */
	public static PointDouble getDisplayPoint(int realX, int realY) {
		double x = realX, y = realY;
		FrapHereDevice device = getDevice();
		if (device != null) {
			if (device.isXInversed())
				x = device.getMinX() + device.getMaxX() - x;
			if (device.isYInversed())
				y = device.getMinY() + device.getMaxY() - y;
			if (device.isXAndYInversed()) {
				double t = x;
				x = y;
				y = t;
			}
		}
		return new PointDouble(x, y);
	}

	/** Preview move to scanner move. */
	public static PointDouble getRealOffset(double x, double y) {
		FrapHereDevice device = getDevice();
		if (device != null) {
			if (device.isXAndYInversed()) {
				double t = x;
				x = y;
				y = t;
			}
			if (device.isXInversed())
				x = -x;
			if (device.isYInversed())
				y = -y;
		}
		return new PointDouble(x, y);
	}

	public static double getJoystickresolution1() { return getResolution(0); }
	public static double getJoystickresolution2() { return getResolution(1); }
	public static double getJoystickresolution3() { return getResolution(2); }

	private static double getResolution(int index) {
		FrapHereDevice device = getDevice();
		PointDouble[] steps = device == null ? null : device.getJoystickStep();
		return steps != null && steps.length > index && steps[index] != null ? steps[index].x : DEFAULT_RESOLUTIONS[index];
	}
}
