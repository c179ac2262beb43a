/*
 * Models the illumination mode of an ILDA device, which uses one fixed ROI shared by every
 * instance rather than per-call or calibrated regions. The ROI is loaded once at class
 * initialisation from a JSON file and falls back to a single point. The mode reports calibration
 * index 0 and no discriminant devices. Starting an acquisition also sets the FRAP repetition
 * parameter to -1 when a FRAP device with a repetition id exists.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.tirf.IldaCalibrationIdentity;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataPoint;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.ilda.IlluminationModeData;
import com.inscoper.utils.file.FileUtils;

import controller.configuration.camera.RoiCameraPosition;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IldaIlluminationMode extends IldaMode {

    private static final RoiData ROI = initRoi();

    private static RoiData initRoi() {
        // This is a relative path, resolved against the process working directory. A missing or
        // unparsable file leaves roi null, which triggers the default point.
        File file = new File("illuminationRoi.json");
        RoiData roi = null;
        if (file.exists()) {
            try {
                roi = RoiData.importRoi(new JSONObject(FileUtils.readFile(file)));
            } catch (Exception e) {
                // unreadable file: the default ROI below is used
            }
        }
        if (roi == null) {
            RoiDataPoint roiPoint = new RoiDataPoint(30000.0, 30000.0);
            System.out.println(roiPoint.toJson());
            roi = roiPoint;
        }
        return roi;
    }

    /**
     * Declared after ROI, so static initialisation has already filled ROI when this list is built.
     * The null camera means the base getRoiParamGenerator keeps this ROI for images from any
     * camera.
     */
    private static final List<RoiCameraPosition> ROIS = Collections.singletonList(new RoiCameraPosition(null, ROI, null));
    private static final Set<String> TAGS = Collections.singleton("Ilda_Illumination");

    public IldaIlluminationMode(String ildaDeviceName, IlluminationModeData illuminationModeData) throws JSONException {
        super(ildaDeviceName, illuminationModeData);
        IldaCalibrationIdentity.init(ildaDeviceName);
    }

    @Override
    public List<RoiCameraPosition> getRoiCameraList(Status status) {
        return ROIS;
    }

    @Override
    public int getCalibrationIndex(Camera camera, Status status) {
        return 0;
    }

    @Override
    protected Collection<String> getTags() {
        return TAGS;
    }

    @Override
    public Iterable<SubDeviceId> getDiscriminantIds() {
        return Collections.emptyList();
    }

    @Override
    public void adjustStartManipStatus(Status statusStart) {
        super.adjustStartManipStatus(statusStart);
        if (AllDevices.getFrap() != null && AllDevices.getFrap().getRepetitionId() != null) {
            try {
                // A failure here is only printed, and the start status is then left without the
                // repetition parameter.
                statusStart.addParam(AllDevices.getFrap().getRepetitionId(), -1);
            } catch (InscoperException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getDensityIndex() {
        return 4;
    }

}
