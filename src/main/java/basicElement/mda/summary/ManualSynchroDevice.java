package basicElement.mda.summary;

import com.inscoper.api.AbstractSubDevice;
import com.inscoper.api.InscoperException;
import com.inscoper.api.SubDeviceId;

/**
 * A software sub-device a recipe waits on, so the acquisition synchronises on the processing
 * done after an image (the recipe id names that wait).
 */
public class ManualSynchroDevice extends AbstractSubDevice {
	private final String recipeIdName;

	public ManualSynchroDevice(SubDeviceId subDeviceId, String recipeIdName) throws InscoperException {
		super(subDeviceId);
		this.recipeIdName = recipeIdName;
	}
}
