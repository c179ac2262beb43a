/*
 * Phase FLIM whose reference is whatever the FLIM calibration manager returns for null arguments.
 * Without a manager the reference is null, and toImages then throws.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.calibration.fastflim.FlimCalibrationManager;
import basicElement.mda.postAcquisition.MdaImage;

import java.util.List;

import org.json.JSONObject;

/**
 * Fast FLIM, with the reference that the FLIM calibration holds for the current state.
 */
public class FlimProcessor extends PhaseFlimProcessor {
	private final FlimCalibrationManager manager;

	public FlimProcessor(int phaseNumber) {
		// Takes the FLIM manager held by AllDevices.
		this(phaseNumber, AllDevices.getFlim());
	}

	public FlimProcessor(int phaseNumber, FlimCalibrationManager manager) {
		super(phaseNumber);
		this.manager = manager;
	}

	@Override
	protected JSONObject getReference(List<MdaImage> frames) {
		return manager == null ? null : manager.getCalibration(null, null);
	}
}
