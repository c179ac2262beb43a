/*
 * Describes a motorized stage as axis identifiers, a joystick name, calibration managers and an
 * observable well-plate calibration. It is built either from interface JSON or from stage data.
 * Axis devices are not stored: each getter resolves the identifier through AllDevices at the time
 * of the call. Observers of wellPlateCalibProperty are notified whenever setWellPlateCalibration
 * replaces the calibration.
 */
package basicElement.device;

import basicElement.device.calibration.stage.ContinuousAcqCalibrationManager;
import basicElement.device.calibration.stage.MosaicCalibrationManager;
import basicElement.device.calibration.stage.WellPlateCalibration;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.devices.StageData;
import com.inscoper.utils.json.JsonConvertible;

import java.util.Collections;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class Stage {
    /**
     * JSON key for the optional continuous-acquisition timer device id.
     */
    private static final String CONTINUOUS_ACQ_TIMER = "ContinuousAcqTimer";
    private String name;
    private String joystickName;
    private SubDeviceId xAxis;
    private SubDeviceId yAxis;
    private SubDeviceId zAxis;
    private SubDeviceId continuousAcqTimer;
    private MosaicCalibrationManager calibManager;
    private ContinuousAcqCalibrationManager continuousAcqCalibManager;
    private ObjectProperty<WellPlateCalibration> wellPlateCalibration = new SimpleObjectProperty<>();

    public Stage(JSONObject interfaceJson, JSONObject interfaceElemJson) throws JSONException {
        // "Name", "xAxis" and "yAxis" are required, and getString and getJSONObject throw
        // JSONException when they are missing. JoystickName defaults to "XY".
        this.name = interfaceElemJson.getString("Name");
        this.joystickName = interfaceElemJson.optString("JoystickName", "XY");
        // The discriminant lists come from the interface-level JSON rather than the element, and
        // the arrays there are optional.
        calibManager = new MosaicCalibrationManager(this, JsonConvertible.getList(interfaceJson.optJSONArray("MosaicCalibDiscriminants"), ConfigJsonConverter::createSubDeviceId));
        continuousAcqCalibManager = new ContinuousAcqCalibrationManager(this, JsonConvertible.getList(interfaceJson.optJSONArray("ContinuousAcqCalibDiscriminants"), ConfigJsonConverter::createSubDeviceId));
        WellPlateCalibration newWellPlateCalib = Resources.getWellPlateCalibration(name);
        // When the resources hold no stored calibration for this stage name, a calibration built
        // with three false flags is used, so the property is never left empty.
        if (newWellPlateCalib == null) {
            wellPlateCalibration.set(new WellPlateCalibration(false, false, false));
        } else {
            wellPlateCalibration.set(newWellPlateCalib);
        }
        this.xAxis = ConfigJsonConverter.createSubDeviceId(interfaceElemJson.getJSONObject("xAxis"));
        this.yAxis = ConfigJsonConverter.createSubDeviceId(interfaceElemJson.getJSONObject("yAxis"));
        // zAxis and the timer stay null when their keys are absent.
        if (interfaceElemJson.has("zAxis")) {
            zAxis = ConfigJsonConverter.createSubDeviceId(interfaceElemJson.getJSONObject("zAxis"));
        }
        if (interfaceElemJson.has(CONTINUOUS_ACQ_TIMER)) {
            continuousAcqTimer = ConfigJsonConverter.createSubDeviceId(interfaceElemJson.getJSONObject(CONTINUOUS_ACQ_TIMER));
        }
    }

    /**
     * This path has no zAxis and no timer, and the calibration managers get empty discriminant
     * lists.
     */
    public Stage(StageData stage) {
        this.name = stage.getName();
        this.joystickName = "XY";
        this.xAxis = stage.getXAxisDeviceId();
        this.yAxis = stage.getYAxisDeviceId();
        calibManager = new MosaicCalibrationManager(this, Collections.emptyList());
        continuousAcqCalibManager = new ContinuousAcqCalibrationManager(this, Collections.emptyList());
        WellPlateCalibration newWellPlateCalib = Resources.getWellPlateCalibration(name);
        if (newWellPlateCalib == null) {
            wellPlateCalibration.set(new WellPlateCalibration(false, false, false));
        } else {
            wellPlateCalibration.set(newWellPlateCalib);
        }
    }

    public NumberDevice getXAxis() {
        // The device is looked up again on every call, so it tracks whatever AllDevices currently
        // holds for the id.
        return AllDevices.getDevice(NumberDevice.class, xAxis);
    }

    public NumberDevice getYAxis() {
        return AllDevices.getDevice(NumberDevice.class, yAxis);
    }

    public NumberDevice getZAxis() {
        return AllDevices.getDevice(NumberDevice.class, zAxis);
    }

    public SubDeviceId getXAxisIdentifier() {
        return xAxis;
    }

    public SubDeviceId getYAxisIdentifier() {
        return yAxis;
    }

    public SubDeviceId getZAxisIdentifier() {
        return zAxis;
    }

    public SubDeviceId getContinuousAcqTimerIdentifier() {
        return continuousAcqTimer;
    }

    public MosaicCalibrationManager getCalibManager() {
        return calibManager;
    }

    public void setWellPlateCalibration(WellPlateCalibration calib) {
        // Setting a new calibration fires any listeners attached through wellPlateCalibProperty.
        wellPlateCalibration.set(calib);
    }

    public ObjectProperty<WellPlateCalibration> wellPlateCalibProperty() {
        return wellPlateCalibration;
    }

    public WellPlateCalibration getWellPlateCalib() {
        return wellPlateCalibration.get();
    }

    public ContinuousAcqCalibrationManager getContinuousAcqCalibManager() {
        return continuousAcqCalibManager;
    }

    public String getName() {
        return name;
    }

    public String getJoystickName() {
        return joystickName;
    }
}
