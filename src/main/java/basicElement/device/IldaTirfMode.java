/*
 * Models the TIRF mode of an ILDA device, where the ROI is computed rather than drawn. It comes
 * from a TirfCalibration and three device values: the arc length in degrees, the start angle in
 * degrees and the penetration depth. getRoiCameraList builds that polygon from the calibration
 * matching the discriminant-filtered status. getRoiParamGenerator instead hands the calibration to
 * a TIRF-specific generator. Values come either from a Status or from a PresetChannel, defaulting
 * to 360 for the arc and 0 for the others.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.tirf.TirfCalibration;
import basicElement.device.calibration.tirf.TirfCalibrationManager;
import basicElement.mda.summary.ImageParameters;
import basicElement.mda.summary.PresetChannel;
import basicElement.roi.PointDouble;
import basicElement.roi.RoiDataPolygon;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.ilda.TirfModeData;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class IldaTirfMode extends IldaMode {

    private static final Set<String> TAGS = Collections.singleton("TIRF");
    private SubDeviceId tirfAngleDeviceId;
    private SubDeviceId tirfModeDeviceId;
    private SubDeviceId penetrationDepthDeviceId;
    private TirfCalibrationManager tirfCalibManager;

    public IldaTirfMode(String ildaDeviceName, TirfModeData tirfModeData) throws JSONException {
        super(ildaDeviceName, tirfModeData);
        this.tirfAngleDeviceId = tirfModeData.getTirfAngleDeviceId();
        this.tirfModeDeviceId = tirfModeData.getTirfModeDeviceId();
        this.penetrationDepthDeviceId = tirfModeData.getPenetrationDepthDeviceId();

        // The manager is built from the mode's discriminant devices, which getDiscriminantIds and
        // getDependencies also report.
        this.tirfCalibManager = new TirfCalibrationManager(ildaDeviceName, tirfModeData.getCalibrationDiscriminants());
        // Any calibration change makes the FRAP device, when one is configured, refresh its
        // continuous scan.
        tirfCalibManager.addListener(() -> {
            if (AllDevices.getFrap() != null) {
                AllDevices.getFrap().updateContinuousScan();
            }
        });
    }

    @Override
    public List<RoiCameraPosition> getRoiCameraList(Status status) {
        // The lookup passes no camera. A null calibration gives an empty list.
        TirfCalibration calibration = this.tirfCalibManager.getCalibration(null, getDiscriminantStatus(status));
        RoiDataPolygon roi = generateRoi(calibration, status);
        if (roi != null) {
            return Collections.singletonList(new RoiCameraPosition(null, roi, null));
        }
        return Collections.emptyList();
    }

    @Override
    public List<RoiIldaParametersGenerator> getRoiParamGenerator(ImageParameters imgParam) {
        // Unlike getRoiCameraList, this passes the full image status rather than the
        // discriminant-filtered one. Without a calibration, no generator is produced.
        TirfCalibration calibration = this.tirfCalibManager.getCalibration(null, imgParam.getStatus());
        if (calibration != null) {
            return Collections.singletonList(new RoiIldaParametersGeneratorTirf(imgParam.getStatus(), this, calibration));
        }
        return Collections.emptyList();
    }

    public RoiDataPolygon generateRoi(TirfCalibration calibration, Status status) {
        if (calibration != null) {
            // The mode value becomes the arc length passed to the four-argument generateRoi, and
            // the penetration depth becomes its radius.
            double tirfModeDegree = getTirfMode(status);
            double tirfAngleDegree = getTirfAngle(status);
            double penetrationDepth = getPenetrationDepth(status);

            return generateRoi(calibration, tirfModeDegree, tirfAngleDegree, penetrationDepth);
        }
        return null;
    }

    public RoiDataPolygon generateRoi(TirfCalibration calibration, double angleLengthDegree, double angleDegree, double radius) {
        RoiDataPolygon roi = new RoiDataPolygon();
        roi.setFixedPointNumber(true);
        // The point count scales with the arc, reaching 200 for a full circle. 360 gives 200 and
        // 90 gives 50, while 1 gives (int)0.55 = 0, which is raised to the minimum of 1. Angles
        // are converted to radians before the calibration computes the points.
        List<PointDouble> asymutalPoints = calibration.getAsymutalPoints(Math.max((int) (200*angleLengthDegree/360), 1),
                radius,
                Math.toRadians(angleDegree),
                Math.toRadians(angleLengthDegree));
        for (PointDouble p: asymutalPoints) {
            // Both coordinates of each calibrated point are multiplied by 65535 before being
            // stored as a real point.
            roi.addRealPoint(new PointDouble(p.x*65535, p.y*65535));
        }
        return roi;
    }

    public double getPenetrationDepth(PresetChannel preset) {
        // The device value is in hundredths, so 250 gives a depth of 2.5.
        return getNumberValue(preset, penetrationDepthDeviceId, 0).doubleValue()/100.0;
    }

    public double getTirfAngle(PresetChannel preset) {
        return getNumberValue(preset, tirfAngleDeviceId, 0).doubleValue();
    }

    public double getTirfMode(PresetChannel preset) {
        return getNumberValue(preset, tirfModeDeviceId, 360).doubleValue();
    }

    public double getPenetrationDepth(Status status) {
        return getDoubleValue(status, penetrationDepthDeviceId, 0)/100.0;
    }

    public double getTirfAngle(Status status) {
        return getDoubleValue(status, tirfAngleDeviceId, 0);
    }

    public double getTirfMode(Status status) {
        return getDoubleValue(status, tirfModeDeviceId, 360);
    }

    /**
     * A Number value is returned as is, and a String is parsed with Double.parseDouble, so a
     * non-numeric string throws NumberFormatException. A missing element or any other type gives
     * defaultVal.
     */
    private static Number getNumberValue(PresetChannel chan, SubDeviceId id, Number defaultVal) {
        ChannelElement channelElement = chan.get(id);
        if (channelElement != null) {
            Object value = channelElement.getValue();
            if (value instanceof Number valueNumber) {
                return valueNumber;
            } else if (value instanceof String valueStr) {
                return Double.parseDouble(valueStr);
            }
        }
        return defaultVal;
    }

    private static double getDoubleValue(Status status, SubDeviceId id, double defaultVal) {
        // An absent parameter and a failed read both give defaultVal; failures are printed first.
        if (status.containsParam(id)) {
            try {
                return status.getParamDoubleValue(id);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultVal;
            }
        }
        return defaultVal;
    }

    @Override
    public int getCalibrationIndex(Camera camera, Status discriminantStatus) {
        return 0;
    }

    @Override
    public List<SubDeviceId> getDependencies() {
        // Copies the base list, then appends the angle, mode and depth ids and the calibration
        // discriminants.
        List<SubDeviceId> dependencies = new ArrayList<>(super.getDependencies());
        dependencies.add(tirfAngleDeviceId);
        dependencies.add(tirfModeDeviceId);
        dependencies.add(penetrationDepthDeviceId);
        dependencies.addAll(tirfCalibManager.getCalibDiscriminantDevices());
        return dependencies;
    }

    @Override
    protected Collection<String> getTags() {
        return TAGS;
    }

    public TirfCalibrationManager getTirfCalibManager() {
        return tirfCalibManager;
    }

    @Override
    public boolean isCalibrating() {
        return tirfCalibManager.isCalibrating();
    }

    @Override
    public Iterable<SubDeviceId> getDiscriminantIds() {
        return this.tirfCalibManager.getCalibDiscriminantDevices();
    }

    @Override
    public void adjustStartManipStatus(Status statusStart) {
        super.adjustStartManipStatus(statusStart);
        if (AllDevices.getFrap() != null && AllDevices.getFrap().getRepetitionId() != null) {
            try {
                // Same repetition override as the illumination mode: -1 is written to the FRAP
                // repetition parameter, and a failure is only printed.
                statusStart.addParam(AllDevices.getFrap().getRepetitionId(), -1);
            } catch (InscoperException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getDensityIndex() {
        return 2;
    }

}
