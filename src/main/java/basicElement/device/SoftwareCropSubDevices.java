/*
 * Builds, for one camera and one crop index, an enable switcher and four number devices for crop
 * X, Y, width and height. All five are created in memory from hand-filled device data, with no
 * hardware, shutter data or device manager, and they share the global event dispatcher.
 */
package basicElement.device;

import com.inscoper.config.iis.display.DisplayLocationType;
import com.inscoper.config.iis.display.NumberDeviceUnitType;
import com.inscoper.config.iis.display.data.NumberDeviceData;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;

    public class SoftwareCropSubDevices {
        private final SwitcherDevice enabled;
        private final NumberDevice x;
        private final NumberDevice y;
        private final NumberDevice width;
        private final NumberDevice height;

        /**
         * index is zero-based, but the names count from one: index 0 yields names such as
         * "SoftwareCrop_X 1". Each device is registered under the camera's device name.
         */
        public SoftwareCropSubDevices(CameraDevice camera, int index) {
            this.enabled = createSwitcher(camera.getDeviceName(),"SoftwareCrop_Enabled "+(index+1));
            this.x = createNumber(camera.getDeviceName(),"SoftwareCrop_X "+(index+1));
            this.y = createNumber(camera.getDeviceName(),"SoftwareCrop_Y "+(index+1));
            this.width = createNumber(camera.getDeviceName(),"SoftwareCrop_Width "+(index+1));
            this.height = createNumber(camera.getDeviceName(),"SoftwareCrop_Height "+(index+1));
        }

        public SwitcherDevice getEnabled() {
            return enabled;
        }

        public NumberDevice getX() {
            return x;
        }

        public NumberDevice getY() {
            return y;
        }

        public NumberDevice getWidth() {
            return width;
        }

        public NumberDevice getHeight() {
            return height;
        }

        private SwitcherDevice createSwitcher(String hardware, String device) {
            SwitcherDeviceData data = new SwitcherDeviceData();
            data.setSubDeviceId(hardware, device);
            data.setExpertMode(false);
            data.setLocationType(DisplayLocationType.CAMERA_PARAM);
            data.setChannelExtraParam(false);
            data.setDisplayedName(device);
            data.setCategory(hardware);
            // Open maps to true and closed to false, so the switch reads as the crop's enabled
            // state.
            data.setOpenValue(true);
            data.setCloseValue(false);
            return new SwitcherDevice(null, data, null, AllDevices.getEventDeviceDispatcher(), null);
        }

        private NumberDevice createNumber(String hardware, String device) {
            NumberDeviceData data = new NumberDeviceData();
            data.setSubDeviceId(hardware, device);
            data.setExpertMode(false);
            data.setLocationType(DisplayLocationType.CAMERA_PARAM);
            data.setChannelExtraParam(false);
            data.setDisplayedName(device);
            data.setCategory(hardware);
            data.setUnit(NumberDeviceUnitType.NO_UNIT);
            // Each value is clamped to 0..1 and rounded to steps of 0.0001. Example: 0.12346 gives
            // 1234.6 steps, which round to 1235, so 0.1235 is stored.
            data.setMin(0);
            data.setMax(1);
            data.setStep(1e-4);
            // With a null device manager, updateSpecifications keeps this fixed range and step.
            return new NumberDevice(null, data, null, AllDevices.getEventDeviceDispatcher(), null);
        }
    }
