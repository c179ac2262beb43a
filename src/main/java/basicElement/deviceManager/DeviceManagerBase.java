package basicElement.deviceManager;

import basicElement.device.Device;
import basicElement.device.DeviceUpdateConsumer;
import basicElement.device.InscoperDeviceException;

import com.inscoper.api.SubDeviceId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

/**
 * Interface between the microscope and all devices. <br>
 * <br>
 * All child <u>have to be</u> singleton.
 *
 */
public interface DeviceManagerBase {

  String getName();

  boolean isInitialized();

  void init() throws InscoperDeviceException;

  void emulateNotInitializedDevices();

  /**
   * Blocks until the update callback has fired once for every subdevice; a manager with no
   * subdevices still waits on that callback.
   */
  default void updateAllDevicesLocalValues() throws InterruptedException {
    updateLocalValueAndWait(getSubDevices());
  }

  Collection<Device> getSubDevices();

  /**
   * Searches for a specific {@code Subdevice} in the current {@code DeviceManager} given its {@code hardware} and {@code device}. To search for a subdevice using its unique identifier,
   * please use the method {@link #getSubDevice(SubDeviceId)}.
   *
   * @see #getSubDevice(SubDeviceId)
   */
  default Device getSubDevice(String hardware, String device) {
    return getSubDevice(new SubDeviceId(hardware, device));
  }

  /**
   * Returns the {@code Subdevice} if it is among the {@code DeviceManager} subdevices
   *
   * @param subDeviceId the unique identifier of the {@link Device}
   * @return the {@link Device} if it exists
   * @implSpec Implementation of this method is strongly advised to be <b>thread safe</b>
   */
  Device getSubDevice(SubDeviceId subDeviceId);

  void close() throws InscoperDeviceException;

  void addStatusListener(Runnable listener);

  void removeStatusListener(Runnable listener);


  /**
   * Commits the all specific {@code SubDevice} to the Microscope and save the values displayed instantly.No cache involved.
   * <br>
   * This method should be used in specific cases only, as it might cause unstability if a user try to commit several SubDevices without waiting for their result.
   * <br>
   * It can be used to must pass to the hardware without waiting for any result e.g : Having tampered values on a subdevice and change amount of devices without the change affecting the
   * microscope parameters
   *
   * @param devices collection of {@code Device} to commit
   * @implNote Make sure to properly handle exception if possible !
   */
  void commitLocalValue(Collection<Device> devices);

  /**
   * Tries to update the specific all {@code Device}. <br>
   * This method is considered as <b>thread safe</b>, meaning that several devices can be updated at the same time for one or more devices.
   *
   * @param devices           collection of devices to update
   * @param actionAfterUpdate the action to execute after an update event
   * @implNote Parsing error should be rare or even non-existent as the concerned value is native to the SubDevice
   * @see DeviceUpdateConsumer
   */
  void updateLocalValue(Collection<Device> devices, DeviceUpdateConsumer actionAfterUpdate);

  /**
   * Waits the end of all {@link Device} set commands execution. The method can depends on the current driver implementation as this behaviour might change depending on multithread or
   * monothread implementations.
   *
   * @param userPredicate a predicate given by the user to check if the wait is still necessary. If true, the subdevice is still considered to be handled. Else it is skipped during the wait
   */
  void waitSendSetCmdEnded(Predicate<Collection<Device>> userPredicate);

  /**
   * Waits the end of all {@link Device} get commands execution. The method can depends on the current driver implementation as this behaviour might change depending on multithread or
   * monothread implementations.
   *
   * @param userPredicate a predicate given by the user to check if the wait is still necessary. If true, the subdevice is still considered to be handled. Else it is skipped during the wait
   */
  void waitSendGetCmdEnded(Predicate<Collection<Device>> userPredicate);

  /**
   * Waits the end of all {@link Device} set ands get commands execution. The method can depends on the current driver implementation as this behaviour might change depending on multithread or
   * monothread implementations.
   *
   * @param userPredicate a predicate given by the user to check if the wait is still necessary. If true, the subdevice is still considered to be handled. Else it is skipped during the wait
   */
  default void waitReady(Predicate<Collection<Device>> userPredicate) {
    // Waits for pending get commands first and then for pending set commands, passing the same
    // predicate to both waits.
    waitSendGetCmdEnded(userPredicate);
    waitSendSetCmdEnded(userPredicate);
  }

  /**
   * Waits the end of all {@link Device} set commands execution. The method can depends on the current driver implementation as this behaviour might change depending on multithread or
   * monothread implementations.
   * <p>
   * Executes {@link #waitSendSetCmdEnded(Predicate)} with a null predicate.
   *
   * @see #waitSendSetCmdEnded(Predicate)
   */
  default void waitSendSetCmdEnded() {
    // Passes a null predicate, so every implementation of the predicate overload has to accept
    // null.
    waitSendSetCmdEnded(null);
  }

  /**
   * Waits the end of all {@link Device} get commands execution. The method can depends on the current driver implementation as this behaviour might change depending on multithread or
   * monothread implementations.
   * <p>
   * Executes {@link #waitSendGetCmdEnded(Predicate)} with a null predicate.
   *
   * @see #waitSendGetCmdEnded(Predicate)
   */
  default void waitSendGetCmdEnded() {
    waitSendGetCmdEnded(null);
  }

  /**
   * Waits the end of all {@link Device} set and get commands execution. The method can depends on the current driver implementation as this behaviour might change depending on multithread or
   * monothread implementations.
   * <p>
   * Executes {@link #waitReady(Predicate)} with a null predicate.
   *
   * @see #waitReady(Predicate)
   */
  default void waitReady() {
    waitReady(null);
  }

  boolean isSetInProgress(Device device);

  boolean isGetInProgress(Device device);

  default boolean isDeviceInProgress(Device device) {
    // Short-circuits, so the get state is only queried when no set is in progress.
    return isSetInProgress(device) || isGetInProgress(device);
  }

  List<Device> getDeviceInSetProcess();

  List<Device> getDeviceInGetProcess();

  /**
   * Returns a new mutable list with get-process devices first, then set-process devices. A device
   * in both lists appears twice.
   */
  default List<Device> getDeviceInProcess() {
    List<Device> devices = new ArrayList<>();
    devices.addAll(getDeviceInGetProcess());
    devices.addAll(getDeviceInSetProcess());
    return devices;
  }

  default void updateLocalValueAndWait(Device device) throws InterruptedException {
    updateLocalValueAndWait(Collections.singleton(device));
  }

  /**
   * A latch of one means this returns after the first callback call. Later calls leave the latch
   * at zero. If the update never calls back, this blocks until the thread is interrupted.
   */
  default void updateLocalValueAndWait(Collection<Device> devices) throws InterruptedException {
    CountDownLatch count = new CountDownLatch(1);
    updateLocalValue(devices, count::countDown);
    count.await();

  }

  /**
   * Updates the specific  {@code Device}. <br>
   * This method is considered as <b>thread safe</b>, meaning that several devices can be updated at the same time for one or more devices.
   * <p>
   * Executes {@link #updateLocalValue(Collection, DeviceUpdateConsumer)} with a singleton of the given device.
   *
   * @param device            the devices to update
   * @param actionAfterUpdate the action to execute after an update event
   * @see #updateLocalValue(Collection, DeviceUpdateConsumer)
   * @see DeviceUpdateConsumer
   */
  default void updateLocalValue(Device device, DeviceUpdateConsumer actionAfterUpdate) {
    // Collections.singleton is immutable, so implementations must not add to or remove from the
    // collection they receive.
    updateLocalValue(Collections.singleton(device), actionAfterUpdate);
  }

  /**
   * Commits the specific {@code Device} to the Microscope and don't save the values displayed instantly.No cache involved.
   * <p>
   * Executes {@link #commitLocalValue(Collection)} with a singleton of the given device.
   *
   * @param device the devices to commit
   * @implNote Make sure to properly handle exception if possible !
   * @see #commitLocalValue(Collection)
   */
  default void commitLocalValue(Device device) {
    // The collection is an immutable singleton, as in the update overload above.
    commitLocalValue(Collections.singleton(device));
  }

  List<String> getLoadedDevices();

  List<String> getInitializedDevices();

  void setEnumDeviceOnly(boolean enumDeviceOnly);

}
