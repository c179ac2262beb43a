package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.List;

import org.json.JSONObject;

/**
 * FLIM frames split by regions of the phasor plot: each region, a circle {g, s, radius} around
 * the phasor (m cos phase, m sin phase), gives the intensity of the pixels whose phasor is in it,
 * 0 elsewhere. The phasors are corrected by the FLIM calibration when there is one.
 */
public class PhasorPlotSplitProcessor extends PhaseFlimProcessor {
	private final List<double[]> regions;

	public PhasorPlotSplitProcessor(int phaseNumber, List<double[]> regions) {
		super(phaseNumber);
		this.regions = regions;
	}

	@Override
	protected JSONObject getReference(List<MdaImage> frames) {
		return AllDevices.getFlim() == null ? null : AllDevices.getFlim().getCalibration(null, null);
	}

	@Override
	protected ImageData[] toImages(double[][] h, JSONObject reference, ImageData model) {
		ImageData[] res = new ImageData[regions.size()];
		for (int r = 0; r < res.length; r++) {
			double[] region = regions.get(r);
			int[] values = new int[h[0].length];
			for (int p = 0; p < values.length; p++) {
				double g = h[2][p] * Math.cos(h[1][p]);
				double s = h[2][p] * Math.sin(h[1][p]);
				if (Math.hypot(g - region[0], s - region[1]) <= region[2]) {
					values[p] = (int) Math.round(h[0][p]);
				}
			}
			res[r] = GrayImageData.of(values, model.getWidth(), model.getHeight(), Math.min(model.getPixelSize(), 2), model.getBitDepth());
		}
		return res;
	}
}
