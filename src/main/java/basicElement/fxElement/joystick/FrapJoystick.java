/*
 * Three-level XY arrow pad that moves a FrapHereDevice point. Each press's factors become per-axis
 * offsets taken from the FrapSettings resolutions, are converted by getRealOffset, and are added
 * to the device's current position.
 */
package basicElement.fxElement.joystick;

import basicElement.device.FrapHereDevice;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;

import view.displaySettings.FrapSettings;

public class FrapJoystick extends MultiXYJoystick {

	private static final int NB_ARROW = 3 ;

	public FrapJoystick(FrapHereDevice device) {
		init(NB_ARROW);
		setFactorUpdateConsumer(values -> {
			if (values==null || values.length!=2) throw new IllegalArgumentException() ;
			double xOffset = getStep(values[0]);
			double yOffset = getStep(values[1]) ;
			PointDouble realOffset = FrapSettings.getRealOffset(xOffset, yOffset);

			PointInt curPosition = device.getValue() ;
			
			// The int casts truncate the sums toward zero, so a sum of 2.7 gives 2.
			PointInt newPosition = new PointInt((int) (curPosition.getX()+realOffset.x), (int) (curPosition.getY()+realOffset.y)) ;
			device.setValue(newPosition);
		});
	}

	private static double getStep(double factor) {
		double s = Math.signum(factor) ;
		double step = 0 ;
		// The magnitude picks a resolution level and the sign is applied again: factor -2 gives
		// -getJoystickresolution2(), while 0 or any magnitude above 3 gives 0.
		switch (Math.abs((int)(factor))) {
		case 1 :
			step = FrapSettings.getJoystickresolution1() ;
			break;
		case 2 :
			step = FrapSettings.getJoystickresolution2() ;
			break;
		case 3 :
			step = FrapSettings.getJoystickresolution3() ;
			break;
		default:
			break;
		}
		return s*step ;
	}
}
