package basicElement.deviceManager;

import com.inscoper.api.AbstractSubDevice;
import com.inscoper.api.SubDeviceId;
import com.inscoper.api.UCharVector;

/**
 * Sub-device that keeps its value in memory, used to emulate a device without calling its driver.
 *
 */
public class EmulatedSubDevice extends AbstractSubDevice {


  private UCharVector data;
  public EmulatedSubDevice(SubDeviceId subDeviceId) {
    super(subDeviceId);
    data = new UCharVector();
  }

  public void setValue(UCharVector data) {
    // The held vector given back (see getValue) already holds the value; clearing it would lose it.
    if (data != this.data) {
      this.data.clear();
      this.data.addAll(data);
    }
  }

  public void checkValue() {

  }

  /**
   * Returns the held vector itself, so a caller that changes it changes the emulated value.
   */
  public UCharVector getValue() {
    return data;
  }
}
