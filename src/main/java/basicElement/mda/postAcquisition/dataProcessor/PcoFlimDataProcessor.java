package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibrationManager;
import basicElement.device.calibration.pcoflim.PcoFlimReferencingCalibrationManager;
import basicElement.mda.postAcquisition.MdaImage;

import java.util.List;

import org.json.JSONObject;

/**
 * FLIM of the pco.flim camera: its four phase frames per FLIM image, less the dark-field level
 * ("DarkLevel") and corrected by the reference (bracketing) of the current state.
 */
public class PcoFlimDataProcessor extends PhaseFlimProcessor {
	protected final PcoFlimReferencingCalibrationManager referencing;
	private final PcoFlimDarkFieldCalibrationManager darkField;

	public PcoFlimDataProcessor() {
		this(AllDevices.getBracketingManager(), AllDevices.getDarkfieldManager());
	}

	public PcoFlimDataProcessor(PcoFlimReferencingCalibrationManager referencing, PcoFlimDarkFieldCalibrationManager darkField) {
		super(4);
		this.referencing = referencing;
		this.darkField = darkField;
	}

	@Override
	protected double getDarkLevel(List<MdaImage> frames) {
		JSONObject calib = darkField == null ? null : darkField.getCalibration(null, null);
		return calib == null ? 0 : calib.getDouble("DarkLevel");
	}

	@Override
	protected JSONObject getReference(List<MdaImage> frames) {
		return referencing == null ? null : referencing.getCalibration(null, null);
	}
}
