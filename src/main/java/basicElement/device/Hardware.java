/*
 * Names a piece of hardware and keeps its device list, synchronized and free of duplicates as
 * judged by Device.equals; toString gives the name.
 */
package basicElement.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A named piece of hardware and the devices it carries.
 */
public class Hardware {

	private final String name;
	private final List<Device> devices = new ArrayList<>();

	public Hardware(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized void addDevice(Device device) {
		if(!devices.contains(device)) {
			devices.add(device);
		}
	}

	public synchronized void removeDevice(Device device) {
		devices.remove(device);
	}

	@Override
	public String toString() {
		return name;
	}
}
