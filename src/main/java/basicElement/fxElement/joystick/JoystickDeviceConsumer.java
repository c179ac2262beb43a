package basicElement.fxElement.joystick;

import basicElement.device.Device;
import basicElement.deviceManager.DeviceManager;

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
	
	public JoystickDeviceConsumer(List<T> devices) {
		this.devices = devices ;
	}
	
	@Override
	public final void accept(double[] steps) {
		// There must be exactly one step per device.
		if (steps==null || steps.length!=devices.size()) throw new IllegalArgumentException() ;

		try {
			// Only the first press since the last flush schedules an update. Later presses only
			// raise the count, so they merge. For example, three presses of 0.5 give one move of
			// 1.5, using the steps of the first press.
			if (stepCount.incrementAndGet()==1) {
				DeviceManager.combinedUpdateLocalValue(
						Collections.unmodifiableList(devices), 
						() -> {
							double[] effSteps = new double[steps.length] ;
							// Resetting to 0 here lets the next press schedule a new update.
							int stepCountLoc = stepCount.getAndSet(0) ;
							for (int i=0; i<steps.length; i++) {
								effSteps[i] = steps[i]*stepCountLoc ;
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
			// Failures are printed and not rethrown to the caller.
			e1.printStackTrace() ;
		}
	}

	protected abstract List<Object> getNextValues(double[] effSteps) ;
	
}
