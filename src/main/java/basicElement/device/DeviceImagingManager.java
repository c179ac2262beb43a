package basicElement.device;

import com.inscoper.utils.consumer.RunnableList;

/**
 * imaging manager attribute of devices
 * <p>
 * Handle the imaging mode of the devices
 *
 */
public class DeviceImagingManager {

	/** boolean to set on imaging mode or not */
	private boolean imaging = false;
	/** {@link Runnable} listening to any imaging changes */
	private RunnableList imagingListener = new RunnableList();

	/**
	 * Check if the devices are imaging mode
	 * 
	 * @return
	 *         </br>
	 *         {@code true} if the devices are in imaging mode,
	 *         <br/>
	 *         {@code false} otherwise
	 */
	public boolean isImaging() {
		return imaging;
	}

	/**
	 * Set each device to the given imaging mode<br>
	 * This method notifies the imaging listeners when the mode changes
	 * 
	 * @param imaging {@code true} if we imaging is on
	 */
	public void setImaging(boolean imaging) {
		// Only a real change reaches the devices and fires the listeners. Setting the mode it
		// already has does nothing, so listeners never run twice for the same state.
		if (this.imaging != imaging) {
			this.imaging = imaging;
			// Set imaging of all available devices
			for (Device device : AllDevices.getAllAvailableDevices()) {
				device.setImaging(imaging);
			}

			// Set imaging of FRAP devices
			if (AllDevices.getFrap() != null)
				AllDevices.getFrap().setImaging(imaging);

			// Listeners run last, after every available device and the FRAP device already hold
			// the new mode.
			imagingListener.run();
		}
	}

	/**
	 * Get the {@link Runnable} associated to the notification of imaging
	 * 
	 * @return the {@link Runnable}
	 */
	public RunnableList getImagingListener() {
		return imagingListener;
	}

}
