package basicElement.mda.summary;

import com.inscoper.api.AbstractSubDevice;
import com.inscoper.api.InscoperException;
import com.inscoper.api.SubDeviceId;

import java.util.concurrent.Semaphore;

/**
 * A software sub-device a recipe waits on, so the acquisition synchronises on the processing
 * done after an image (the recipe id names that wait).
 */
public class ManualSynchroDevice extends AbstractSubDevice {
	private final String recipeIdName;
	private final Semaphore processed = new Semaphore(0);

	public ManualSynchroDevice(SubDeviceId subDeviceId, String recipeIdName) throws InscoperException {
		super(subDeviceId);
		this.recipeIdName = recipeIdName;
	}

	/** Set by the recipe: it waits until the processing is released (or its thread is interrupted). */
	@Override
	public void checkValue() {
		try {
			processed.acquire();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The processing after an image is done: the recipe waiting on it goes on. */
	public void release() {
		processed.release();
	}
}
