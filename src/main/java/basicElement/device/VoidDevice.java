/*
 * Stands for a device with no value: setValue ignores its input, getValue and convertValue return
 * null, createDeviceField returns null and the data size is zero.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.OnOffDeviceChannelField;

import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.data.VoidDeviceData;

/**
 * Device that holds no value and has no field
 */
public class VoidDevice extends SetGetDevice {
	public VoidDevice(Hardware hardware, VoidDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager){
		super(hardware, deviceData, shutterData, eventDispatcher, deviceManager);
	}
	
	@Override
	public void setValue(Object newValue) {
	}

	@Override
	public Void getValue() {
		return null;
	}

	@Override
	public Object convertValue(Object val) {
		return null;
	}

	@Override
	public OnOffDeviceChannelField<?> createDeviceField() {
		return null;
	}

	@Override
	public int getDataSize() {
		// Zero, since this device exchanges no data.
		return 0;
	}
	
	
}
