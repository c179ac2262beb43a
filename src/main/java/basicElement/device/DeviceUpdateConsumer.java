package basicElement.device;

/**
 * Called once the values asked to the device manager have been read back.
 */
@FunctionalInterface
public interface DeviceUpdateConsumer {
	void onUpdateSucceded();
}
