/*
 * XY arrow pad with one button level per entry of arrowSteps; the consumer receives x and y
 * offsets rather than factors.
 */
package basicElement.fxElement.joystick;

public class MultiXYJoystickStepArray extends MultiXYJoystick {

	public MultiXYJoystickStepArray(double[] arrowSteps, DoubleBiConsumer consumer) {
		init(arrowSteps.length) ;
		setFactorUpdateConsumer(values -> {
			if (values==null || values.length!=2) throw new IllegalArgumentException() ;
			double xFactor = values[0] ;
			double yFactor = values[1] ;
			// Level k maps to arrowSteps[k-1] with its sign kept: with {0.1, 1, 10}, factor -2
			// gives -1.0, and a zero factor gives 0.
			double xOffset = xFactor==0 ? 0 : Math.signum(xFactor)*arrowSteps[Math.abs((int)xFactor)-1] ;
			double yOffset = yFactor==0 ? 0 : Math.signum(yFactor)*arrowSteps[Math.abs((int)yFactor)-1] ;
			consumer.apply(xOffset, yOffset) ;
		});
	}
	
	public static interface DoubleBiConsumer {
		void apply(double x, double y);
	}
}
