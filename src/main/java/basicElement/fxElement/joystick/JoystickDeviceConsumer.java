package basicElement.fxElement.joystick;

import basicElement.device.Device;
import basicElement.deviceManager.DeviceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Moves a list of devices by one step per device. The devices are updated together and committed
 * as one combined change.
 */
public abstract class JoystickDeviceConsumer<T extends Device> implements Consumer<double[]> {

	protected List<T> devices ;

	private AtomicInteger stepCount = new AtomicInteger(0) ;
	/** The steps of the presses since the last flush, summed per device. */
	private final double[] stepSum ;
	
	public JoystickDeviceConsumer(List<T> devices) {
		this.devices = devices ;
		this.stepSum = new double[devices.size()] ;
	}
	
	@Override
	public final void accept(double[] steps) {
		// There must be exactly one step per device.
		if (steps==null || steps.length!=devices.size()) throw new IllegalArgumentException() ;

		try {
			// Each press adds its steps to the sum. Only the first press since the last flush
			// schedules an update, so later presses merge. For example, a press up then a press
			// right give one move up and right.
			synchronized (stepSum) {
				for (int i=0; i<steps.length; i++) {
					stepSum[i] += steps[i] ;
				}
			}
			if (stepCount.incrementAndGet()==1) {
				DeviceManager.combinedUpdateLocalValue(
						Collections.unmodifiableList(devices), 
						() -> {
							double[] effSteps = new double[steps.length] ;
							// Resetting to 0 here lets the next press schedule a new update.
							synchronized (stepSum) {
								stepCount.set(0) ;
								for (int i=0; i<steps.length; i++) {
									effSteps[i] = stepSum[i] ;
									stepSum[i] = 0 ;
								}
							}
							
							Iterator<T> deviceIte = devices.iterator() ;
							Iterator<Object> valueIte = getNextValues(effSteps).iterator() ;

							//Here we update the value one by one and not combine them !
							while (deviceIte.hasNext() && valueIte.hasNext()) {
								deviceIte.next().setValue(valueIte.next(), false) ;
							}
							//Here we  combine them !
							DeviceManager.combinedCommitLocalValue(Collections.unmodifiableList(devices));
						}) ; 
			}
		} catch (Exception e1) {
			// Failures are printed and not rethrown to the caller. The pending presses are dropped,
			// so the next press schedules a new update of its own.
			synchronized (stepSum) {
				stepCount.set(0) ;
				Arrays.fill(stepSum, 0) ;
			}
			e1.printStackTrace() ;
		}
	}

	protected abstract List<Object> getNextValues(double[] effSteps) ;
	
}
