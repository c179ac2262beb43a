package basicElement.mda.summary;

import basicElement.deviceManager.EmulatedSubDevice;
import basicElement.deviceManager.InscoperDeviceManagerV2;

import com.inscoper.api.InscoperException;
import com.inscoper.api.SubDeviceId;

/**
 * Software sub-device set, in each image step of a recipe, to the number of the image in the
 * recipe.
 */
public class ImageCounterDevice extends EmulatedSubDevice {
	private static ImageCounterDevice inst;

	private ImageCounterDevice() {
		super(new SubDeviceId("ImageCounter", "ImageCounter"));
	}

	/**
	 * Created and registered with the bridge on first use. A failed registration is printed and
	 * the device is still returned.
	 */
	public static synchronized ImageCounterDevice getInst() {
		if (inst == null) {
			inst = new ImageCounterDevice();
			try {
				InscoperDeviceManagerV2.getBridge().addAbstractSubDevice(inst);
			} catch (InscoperException e) {
				e.printStackTrace();
			}
		}
		return inst;
	}
}
