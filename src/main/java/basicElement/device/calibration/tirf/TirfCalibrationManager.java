/*
 * Manages TIRF calibrations stored as JSON in a file shared by all instances, adding offset and
 * gain values kept in one static parameter set. Saving a calibration copies its offset and gain
 * into that set before serialising. Loading one overwrites its offset and gain from the set
 * whenever the set is non-empty. The constructor initialises IldaCalibrationIdentity with the
 * device name and registers the set before reloading calibrations, and setCalibrating registers it
 * again on each change.
 */
package basicElement.device.calibration.tirf;

import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.CalibrationStaticParameters;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.lang.Pair;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class TirfCalibrationManager extends CalibrationManager<TirfCalibration> {

    public static final File CALIB_FILE_DEFAULT = new File(Resources.FRAP_CALIB_DIR, "TirfCalibration.json");

    /**
     * Because this is static, one setCalibFile call changes the file for every instance, and null
     * restores the default.
     */
    private static File calibFile = CALIB_FILE_DEFAULT;

    public static void setCalibFile(File calibFile) {
        if (calibFile == null) {
            TirfCalibrationManager.calibFile = CALIB_FILE_DEFAULT;
        } else {
            TirfCalibrationManager.calibFile = calibFile;
        }
    }

    /**
     * Every instance shares this set, and each save clears and refills it.
     */
    public static CalibrationStaticParameters offsetAndGainParameters = new CalibrationStaticParameters();
    public static String OFFSET_X = "OffsetX";
    public static String OFFSET_Y = "OffsetY";
    public static String GAIN_X = "GainX";
    public static String GAIN_Y = "GainY";

    public TirfCalibrationManager(String ildaDeviceName, Collection<SubDeviceId> discriminantDevices) {
        super(discriminantDevices, false);

        IldaCalibrationIdentity.init(ildaDeviceName);
        setStaticParameters(offsetAndGainParameters);
        // This comes after setStaticParameters, so the set is registered before any calibration is
        // reloaded.
        reloadCalibs();
    }

    @Override
    public File getCalibFile() {
        return calibFile;
    }

    @Override
    public String getName() {
        return I18N.get(836);
    }

    @Override
    protected TirfCalibration parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
        TirfCalibration ret = new TirfCalibration(jsonObject);
        // An empty set means the last export found no offset or gain, so the values read from the
        // JSON are kept.
        if (!offsetAndGainParameters.getStaticParameters().isEmpty()) {
            ret.setOffset((Double) offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.OFFSET_X), (Double) offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.OFFSET_Y));
            ret.setGain((Double) offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.GAIN_X), (Double) offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.GAIN_Y));
        }
        return ret;
    }

    @Override
    protected JSONObject toJson(TirfCalibration calib) throws JSONException {
        // Exporting first keeps the shared set in step with the calibration being written.
        exportCalibrationStaticParameters(calib);
        return calib.toJson();
    }

    @Override
    public Pair<CalibrationView<TirfCalibration>, CalibrationCtrl<TirfCalibration>> createViewAndCtrl() {
        // The controller needs the view, so the view is built without one and given it afterwards.
        TirfCalibrationView view = new TirfCalibrationView(this);

        TirfCalibrationCtrl ctrl = new TirfCalibrationCtrl(this, view);
        view.setCtrl(ctrl);
        return new Pair(view, ctrl);
    }

    /**
     * Offset and gain changed during a session are dropped unless it was confirmed (saved).
     */
    @Override
    public void setCalibrating(boolean calibrating) {
        setStaticParameters(offsetAndGainParameters);
        super.setCalibrating(calibrating);
    }

    private void exportCalibrationStaticParameters(TirfCalibration calib) {
        // Clearing first means a calibration lacking offset or gain leaves the set empty rather
        // than carrying older values. When both are present, index 0 is X and index 1 is Y.
        offsetAndGainParameters.clearStaticParameter();
        if (!calib.getOffset().isEmpty() && !calib.getGain().isEmpty()) {
            offsetAndGainParameters.setStaticParameter(TirfCalibrationManager.OFFSET_X, calib.getOffset().get(0));
            offsetAndGainParameters.setStaticParameter(TirfCalibrationManager.OFFSET_Y, calib.getOffset().get(1));

            offsetAndGainParameters.setStaticParameter(TirfCalibrationManager.GAIN_X, calib.getGain().get(0));
            offsetAndGainParameters.setStaticParameter(TirfCalibrationManager.GAIN_Y, calib.getGain().get(1));
        }
        setStaticParameters(offsetAndGainParameters);
    }

}
