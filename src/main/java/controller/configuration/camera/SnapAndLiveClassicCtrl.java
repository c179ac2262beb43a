package controller.configuration.camera;

import basicElement.device.DeviceUtils;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;

/**
 * Plain snap and live: frames are shown as the camera gives them. Live is triggered when the
 * configuration allows it and its trigger conditions hold.
 */
public class SnapAndLiveClassicCtrl extends SnapAndLiveCtrl {

	@Override
	protected boolean isTriggeredMode() {
		return DeviceUtils.isTriggerLive();
	}

	@Override
	public ObservableValue<String> getDisplayedName() {
		return new ReadOnlyStringWrapper(getId());
	}

	@Override
	public String getId() {
		return "Classic";
	}
}
