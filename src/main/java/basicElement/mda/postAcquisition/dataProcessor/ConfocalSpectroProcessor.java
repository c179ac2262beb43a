package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.fxElement.chart.calibration.SpectrographeCalibrationManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.List;

import main.application.Resources;

import org.json.JSONObject;

/**
 * Spectral images (columns along the wavelength, by the spectrograph calibration) split into
 * wavelength bands: each band, {min, max} in nm, is the part of the image whose columns fall in it.
 * The image of each index is the first band, the others are its siblings.
 */
public class ConfocalSpectroProcessor implements DataProcessor {
	private final List<double[]> bands;

	public ConfocalSpectroProcessor(List<double[]> bands) {
		this.bands = bands;
	}

	/** The pixel columns whose wavelength is in [min, max], as {first, last}. */
	static int[] getColumns(ImageData data, double min, double max) {
		SpectrographeCalibrationManager calib = Resources.getChartCalib(SpectrographeCalibrationManager.class);
		if (calib == null) {
			throw new IllegalStateException("No spectrograph calibration");
		}
		int first = -1;
		int last = -1;
		for (int x = 0; x < data.getWidth(); x++) {
			double wavelength = calib.getWavelength(x);
			if (wavelength >= min && wavelength <= max) {
				if (first < 0) {
					first = x;
				}
				last = x;
			}
		}
		if (first < 0) {
			throw new IllegalArgumentException("No pixel between " + min + " and " + max + " nm");
		}
		return new int[] { first, last };
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		ImageData data = imageAdded.getData();
		List<MdaImage> images = new ArrayList<>();
		for (double[] band : bands) {
			int[] columns = getColumns(data, band[0], band[1]);
			int w = columns[1] - columns[0] + 1;
			int[] values = new int[w * data.getHeight()];
			for (int y = 0; y < data.getHeight(); y++) {
				for (int x = 0; x < w; x++) {
					values[y * w + x] = data.getIntValue(columns[0] + x, y);
				}
			}
			MdaImageImpl image = new MdaImageImpl(GrayImageData.of(values, w, data.getHeight(), Math.min(data.getPixelSize(), 2), data.getBitDepth()));
			JSONObject tags = imageAdded.getTags() == null ? new JSONObject() : new JSONObject(imageAdded.getTags().toString());
			MMTags.setWidth(tags, w);
			tags.put(MMTags.EMISSION_WAVELENGTH, (band[0] + band[1]) / 2);
			image.setTags(tags);
			image.setIndex(newImageIndex);
			images.add(image);
		}
		images.forEach(image -> image.setSiblingImages(images));
		return images.get(0);
	}
}
