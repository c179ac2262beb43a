/*
 * Models the FRAP mode of an ILDA device. It keeps a replaceable list of camera ROIs, reads the
 * calibration offset and binning from a FrapCalibrationManager built from the mode data, and
 * decides whether it is active from a fire preview device. isActive needs the base channel check,
 * the fire preview state and a non-empty ROI list together, so ROIs must be set through setRois
 * before the mode can report active. Calibration lookups fall back to the base defaults when the
 * manager has no match. The dependency list and the discriminant list both include the manager's
 * discriminant devices.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.frap.FrapCalibration;
import basicElement.device.calibration.frap.FrapCalibrationManager;
import basicElement.roi.PointInt;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.ilda.FrapModeData;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class IldaFrapMode extends IldaMode {

    private static final Set<String> TAGS = Collections.singleton("FRAP");
    private FrapCalibrationManager calibManager;
    private SubDeviceId firePreviewId;
    /**
     * Mutable list owned by this mode. The list object itself never changes, so a reference
     * returned by getRois sees later setRois updates.
     */
    private List<RoiCameraPosition> rois = new ArrayList<>();

    public IldaFrapMode(String ildaDeviceName, FrapModeData frapData) {
        super(ildaDeviceName, frapData);
        calibManager = new FrapCalibrationManager(frapData.getCalibrationDiscriminants(), ildaDeviceName);
        firePreviewId = frapData.getFirePreviewId();
    }

    @Override
    public List<RoiCameraPosition> getRoiCameraList(Status preset) {
        // Ignores the status: the same user-set ROIs are returned whatever the preset.
        return getRois();
    }

    public void setRois(Collection<RoiCameraPosition> rois) {
        // Clearing and refilling in place keeps the list returned earlier by getRois valid. A null
        // argument throws after the list has already been cleared.
        this.rois.clear();
        this.rois.addAll(rois);
    }

    public List<RoiCameraPosition> getRois() {
        return rois;
    }

    @Override
    public int getCalibrationIndex(Camera camera, Status discriminantStatus) {
        return calibManager.getCalibIndex(camera, discriminantStatus);
    }

    @Override
    public boolean isActive(Status status) {
        // fire preview value from the status takes precedence over the device's current value
        Object firePreviewValue = null;
        if (status.containsParam(getFirePreviewId())) {
            StatusParam firePreviewParam = status.getParam(getFirePreviewId());
            if (firePreviewParam.hasValue()) {
                // A read failure is only printed. The value stays null, so the device's current
                // state decides below.
                try {
                    firePreviewValue = firePreviewParam.getValue();
                } catch (InscoperException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean active; 
        final Device firePreviewDevice = AllDevices.getDevice(getFirePreviewId());
        // A switcher device interprets the value itself. Otherwise a Number counts as on when
        // non-zero (0.7 truncates to 0, so off), a Boolean counts as itself and any other type
        // counts as on. With neither a value nor a device, the fire preview never blocks
        // activation.
        if (firePreviewDevice instanceof SwitcherDevice firePreviewSwitcherDevice) {
	    if(firePreviewValue != null) {
		active = firePreviewSwitcherDevice.convertToBooleanValue(firePreviewValue);
	    } else {
		active = firePreviewSwitcherDevice.getBooleanValue();
	    }
        } else if(firePreviewValue != null) {
	    if (firePreviewValue instanceof Number firePreviewValNumber) {
		active = firePreviewValNumber.intValue() != 0;
	    } else if(firePreviewValue instanceof Boolean firePreviewValBool) {
		active = firePreviewValBool.booleanValue();
	    } else {
		active = true;
	    }
        } else if (firePreviewDevice != null) {
	    active = firePreviewDevice.getNumberValue().intValue() != 0;
	} else {
	    active = true;
	}
        return super.isActive(status) && active && !getRois().isEmpty();
    }

    @Override
    protected Collection<String> getTags() {
        return TAGS;
    }

    @Override
    public PointInt getCalibrationOffset(Camera camera, Status status) {
        // A null calibration means nothing matches this camera and status, so the base offset
        // (0,0) and binning 1 are used.
        FrapCalibration calibration = calibManager.getCalibration(camera, status);
        if (calibration != null) {
            return calibration.getCameraOffset();
        }
        return super.getCalibrationOffset(camera, status);
    }

    @Override
    public int getCalibrationBinning(Camera camera, Status status) {
        FrapCalibration calibration = calibManager.getCalibration(camera, status);
        if (calibration != null) {
            return calibration.getCameraBinning();
        }
        return super.getCalibrationBinning(camera, status);
    }

    public FrapCalibrationManager getCalibManager() {
        return calibManager;
    }

    public SubDeviceId getFirePreviewId() {
        return firePreviewId;
    }

    @Override
    public List<SubDeviceId> getDependencies() {
        // The base list is a fresh ArrayList, so appending here changes no shared state. The order
        // is channels, interpoint distance, pulse time, fire preview, then discriminants.
        List<SubDeviceId> dependencies = super.getDependencies();
        dependencies.add(firePreviewId);
        dependencies.addAll(calibManager.getCalibDiscriminantDevices());
        return dependencies;
    }

    @Override
    public boolean isCalibrating() {
        return calibManager.isCalibrating();
    }

    @Override
    public Iterable<SubDeviceId> getDiscriminantIds() {
        return calibManager.getCalibDiscriminantDevices();
    }

    @Override
    protected int getDensityIndex() {
        return 1;
    }

}
