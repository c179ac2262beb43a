package controller.configuration.settings;

import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

/**
 * Settings controller; the current preset channel is the current value of every device.
 */
public class SettingsCtrl {

	public PresetChannel getCurrentPresetChannel() {
		return AllDevices.getCurrentChannel();
	}
}
