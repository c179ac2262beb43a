package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibrationManager;
import basicElement.device.calibration.pcoflim.PcoFlimReferencingCalibrationManager;
import basicElement.mda.postAcquisition.MdaImage;

import java.util.List;

import org.json.JSONObject;

/**
 * Referencing of the pco.flim camera on a sample of the known lifetime of the current reference
 * ("Frequency" and "Lifetime" set in the calibration): its mean phase and modulation are measured
 * on the frames and stored as the reference of the current state, which the outputs then use.
 */
public class PcoFlimRefDataProcessor extends PcoFlimDataProcessor {

	public PcoFlimRefDataProcessor() {
		super();
	}

	public PcoFlimRefDataProcessor(PcoFlimReferencingCalibrationManager referencing, PcoFlimDarkFieldCalibrationManager darkField) {
		super(referencing, darkField);
	}

	@Override
	protected JSONObject getReference(List<MdaImage> frames) {
		JSONObject previous = super.getReference(frames);
		if (previous == null) {
			throw new IllegalStateException("No PCO FLIM reference lifetime");
		}
		double[][] h = harmonic(frames);
		double a = 0;
		double b = 0;
		double modulation = 0;
		int count = 0;
		for (int p = 0; p < h[0].length; p++) {
			if (h[0][p] > 0) {
				a += Math.cos(h[1][p]);
				b += Math.sin(h[1][p]);
				modulation += h[2][p];
				count++;
			}
		}
		JSONObject reference = new JSONObject(previous.toString()).put("Phase", Math.atan2(b, a)).put("Modulation", modulation / count);
		referencing.setCalibration(null, null, reference, null);
		return reference;
	}
}
