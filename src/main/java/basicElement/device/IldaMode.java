/*
 * Base class for the ILDA modes. It holds the active channel list and the interpoint distance and
 * pulse time device ids, and turns a subclass's ROI list into parameter generators for an image.
 * Subclasses supply the ROIs, calibration index, discriminant ids, tags and density index. They
 * may also override the calibration offset and binning defaults, the calibrating flag and the
 * start-status hook. Device values are read live through AllDevices lookups on the stored ids.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.mda.summary.ImageParameters;
import basicElement.roi.PointInt;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.ilda.IldaModeData;
import com.inscoper.utils.json.JsonConvertible;

import controller.configuration.camera.RoiCameraPosition;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.StatusUtils;

public abstract class IldaMode {

    private List<ChannelElement> activeChannel;
    private SubDeviceId interpointDistanceDeviceId;
    private SubDeviceId pulseTimeId;
    private String ildaDeviceName;

    protected IldaMode(String ildaDeviceName, IldaModeData ildaData) {
        this.ildaDeviceName = ildaDeviceName;
        this.activeChannel = ildaData.getActiveModeChannel();
        this.interpointDistanceDeviceId = ildaData.getInterpointDistanceId();
        this.pulseTimeId = ildaData.getPulseTimeId();
    }

    /**
     * Sets only the active channels; the device name and the interpoint distance and pulse time
     * ids stay null.
     */
    protected IldaMode(JSONObject json) throws JSONException {
        this.activeChannel = JsonConvertible.getList(json.optJSONArray("ActiveChannel"), ChannelElement::new);
    }

    public abstract List<RoiCameraPosition> getRoiCameraList(Status status);

    public List<RoiIldaParametersGenerator> getRoiParamGenerator(ImageParameters imgParam) {
        Status status = imgParam.getStatus();
        List<RoiIldaParametersGenerator> params = new ArrayList<>();
        for (RoiCameraPosition roiCam: getRoiCameraList(status)) {
            StatusParam usedParams = imgParam.getStatus().getParam(roiCam.getRoi().getUsedDevice().getIdentifier());
            // A ROI is kept when its used device is on. This is judged first by the image status
            // parameter, and by the device's current value only when that parameter is absent. For
            // example, a status value of 0 drops the ROI even if the device is on now. The ROI
            // must also have no camera, or a camera named in the image tags.
            boolean usedParamValid = usedParams != null;
            boolean usedParamValue = usedParamValid && DeviceUtils.getIntValue(usedParams, 0) != 0;
            if (usedParamValue || (usedParamValid == false && roiCam.getRoi().getUsedDevice().getBooleanValue())) {
                if (roiCam.getCamera() == null || imgParam.getTags().contains(roiCam.getCamera())) {
                    Camera camera = AllDevices.getCamera(roiCam.getCamera());
                    params.add(new RoiFrapParametersGeneratorSimple(status, camera, this, roiCam.getRoi()));
                }
            }
        }
        return params;
    }

    public boolean isActive(Status status) {
        // Needs a registered FRAP device, since the result of getFrap is dereferenced directly.
        return AllDevices.getFrap().isSpecificChannel(status, activeChannel);
    }

    public abstract int getCalibrationIndex(Camera camera, Status ds);


    public abstract Iterable<SubDeviceId> getDiscriminantIds();

    public final Status getDiscriminantStatus(Status status) {
        try {
            // Keeps only the discriminant parameters of status. If filtering fails, the error is
            // printed and an empty Status is returned instead of an exception.
            return StatusUtils.createFilteredStatus(false, getDiscriminantIds(), status);
        } catch (InscoperException e) {
            e.printStackTrace();
        }
        return new Status();
    }

    public List<ChannelElement> getActiveChannel() {
        return activeChannel;
    }

    public List<SubDeviceId> getDependencies() {
        // Returns a new mutable list on each call, which lets subclasses append their own ids.
        List<SubDeviceId> list  = new ArrayList<>(this.activeChannel.stream().map(chan -> chan.getId()).toList());
        list.add(this.interpointDistanceDeviceId);
        list.add(this.pulseTimeId);
        return list;
    }

    protected abstract Collection<String> getTags();

    public SubDeviceId getInterpointDistanceDeviceId() {
        return interpointDistanceDeviceId;
    }

    public NumberDevice getInterpointDistanceDevice() {
        return AllDevices.getDevice(NumberDevice.class, this.interpointDistanceDeviceId);
    }

    /**
     * Throws InvalidParameterException when no NumberDevice is registered under the id. Otherwise
     * the value is truncated to an int, so 2.9 gives 2.
     */
    public int getInterpointDistanceValue() {
        NumberDevice interpointDistance = getInterpointDistanceDevice();
        if (interpointDistance == null) {
            throw new InvalidParameterException("Cannot find interpoint distance");
        }
        return interpointDistance.getValue().intValue();
    }

    public SubDeviceId getPulseTimeIdDeviceId() {
        return pulseTimeId;
    }

    public NumberDevice getPulseTimeIdDevice() {
        return AllDevices.getDevice(NumberDevice.class, this.getPulseTimeIdDeviceId());
    }

    /**
     * Same lookup and truncation as getInterpointDistanceValue, applied to the pulse time device.
     */
    public int getPulseTimeIdValue() {
        NumberDevice pulseTime = getPulseTimeIdDevice();
        if (pulseTime == null) {
            throw new InvalidParameterException("Cannot find interpoint distance");
        }
        return pulseTime.getValue().intValue();
    }

    public PointInt getCalibrationOffset(Camera camera, Status status) {
        return new PointInt(0, 0);
    }

    public int getCalibrationBinning(Camera camera, Status status) {
        return 1;
    }

    public String getIldaDeviceName() {
        return ildaDeviceName;
    }

    public boolean isCalibrating() {
        return false;
    }

    public void adjustStartManipStatus(Status statusStart) {}

    protected abstract int getDensityIndex();

}
