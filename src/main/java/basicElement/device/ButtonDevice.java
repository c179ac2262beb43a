/*
 * Models a button that runs a configured recipe in the background when given any non-null value.
 * setValue() notifies value listeners and records the current value of each listed device into a
 * Status, which is passed to the recipe with a no-image parameter set. The device is read-only to
 * the user while the recipe runs and becomes writable again when the recipe ends, whether it
 * succeeds or fails.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.ButtonDeviceField;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.data.ButtonDeviceData;
import com.inscoper.utils.fx.widgets.DisplayError;

import java.util.ArrayList;
import java.util.List;

import main.application.MainWindow;

import utils.BackgroundExecutor;
import utils.Utilities;

/**
 * Button device which will run a receipe
 * @see ReceipeUtils#doReceipe(String, basicElement.mda.summary.SimpleImageParameters, boolean)
 */
public class ButtonDevice extends SetGetDevice{
	public static final boolean ACTION_DONE_IN_DEVICE = true;
	private static final int DATA_SIZE = 1;
	private String buttonText;
	private String receipeCalled;
	private List<SubDeviceId> receipeDevices;

	public ButtonDevice(Hardware hardware, ButtonDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher,
			DeviceManager deviceManager) {
		super(hardware, deviceData, shutterData, eventDispatcher, deviceManager);
		buttonText = deviceData.getButtonText();
		receipeCalled = deviceData.getRecipeCalled();
		// Copied so that later changes to the configuration list do not alter this device.
		receipeDevices = new ArrayList<>(deviceData.getRecipeDevices());

	}

	//run the receipe
	@Override
	public void setValue(Object newValue) {
		Object value = convertValue(newValue);
		if(value != null) {
			runValueListeners();
			Status status = new Status();
			try {
				for(SubDeviceId id : getReceipeDevices()) {
					Device device =  AllDevices.getDevice(id);
					// Devices that are not found are left out of the snapshot; an exception while
					// reading values stops the snapshot but not the recipe.
					if(device!=null)
						status.addParam(device.getIdentifier(),device.getValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);

			setReadOnlyUser(true);
			runSpecificationListeners();
			BackgroundExecutor.execute(() -> {
				try {
					ReceipeUtils.doReceipe(getReceipeCalled(), imageParam, true);
				} catch (Exception e1) {
					DisplayError.display(MainWindow.getStage(), e1);
					e1.printStackTrace();
				} finally {
					// Restores user write access and notifies listeners once the recipe ends,
					// including after an error has been shown to the user.
					Utilities.runSafe(()-> {setReadOnlyUser(false); runSpecificationListeners();});
				}
			});
		}
	}

	@Override
	public Void getValue() {
		return null;
	}

	@Override
	public ButtonDeviceField createDeviceField() {
		return new ButtonDeviceField(this, buttonText);
	}

	public String getReceipeCalled() {
		return receipeCalled;
	}

	public List<SubDeviceId> getReceipeDevices() {
		return receipeDevices;
	}

	@Override
	public int getDataSize() {
		return DATA_SIZE;
	}

	@Override
	public Object convertValue(Object val) {
		Object res;
		// Unwraps the first element of a non-empty list, recursively, so [[x]] gives x; an empty
		// list comes back unchanged and still triggers the recipe.
		if(val instanceof List && !((List<?>)val).isEmpty())
			res = convertValue(((List<?>)val).get(0));
		else
			res  = val;
		return res;
	}
}
