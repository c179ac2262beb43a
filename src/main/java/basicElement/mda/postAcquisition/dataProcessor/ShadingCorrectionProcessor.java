/*
 * Flat-field corrects each image with reference files that the shading correction manager gives
 * for the camera named in the image's tags. process looks up that calibration and reads the flat
 * reference, and the dark one if asked, through readReference. It subtracts dark from flat,
 * averages the result, and scales each dark-subtracted raw pixel by mean / flat, so the image
 * keeps its average level. The references are read again for every image, and a missing
 * calibration throws.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.calibration.shadingcorrection.ShadingCorrectionManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import main.application.Resources;

import org.json.JSONObject;

/**
 * Flat-field correction with the references that the shading correction manager holds for the
 * image's camera: "Flat" and "Dark", image files (relative to the calibration folder). With the
 * dark reference: (raw - dark) / (flat - dark) x mean(flat - dark); without: raw / flat x
 * mean(flat).
 */
public class ShadingCorrectionProcessor extends ImageDataProcessor {
	private final boolean withDark;

	public ShadingCorrectionProcessor(boolean withDark) {
		this.withDark = withDark;
	}

	@Override
	protected ImageData process(MdaImage image) {
		ShadingCorrectionManager manager = AllDevices.getShadingCorrectionManager();
		String camera = MMTags.getCamera(image.getTags());
		JSONObject calib = manager == null ? null : manager.getCalibration(camera == null ? null : AllDevices.getCamera(camera), null);
		if (calib == null) {
			throw new IllegalStateException("No shading correction reference for camera " + camera);
		}
		ImageData data = image.getData();
		int[] raw = data.getIntValues();
		double[] flat = readReference(calib.getString("Flat"));
		// Without dark, an all-zero array makes the subtraction change nothing, giving raw / flat
		// x mean(flat). Each reference needs at least as many samples as the image has pixels.
		double[] dark = withDark ? readReference(calib.getString("Dark")) : new double[raw.length];
		double mean = 0;
		for (int i = 0; i < raw.length; i++) {
			flat[i] -= dark[i];
			mean += flat[i] / raw.length;
		}
		int[] res = new int[raw.length];
		for (int i = 0; i < raw.length; i++) {
			double value = raw[i] - dark[i];
			// A pixel whose flat - dark is 0 or less keeps its dark-subtracted value. E.g. raw
			// 600, dark 100, flat - dark 250 and mean 500 give 500 / 250 x 500 = 1000.
			res[i] = (int) Math.round(flat[i] > 0 ? value / flat[i] * mean : value);
		}
		return GrayImageData.of(res, data.getWidth(), data.getHeight(), Math.min(data.getPixelSize(), 2), data.getBitDepth());
	}

	private static double[] readReference(String path) {
		File file = new File(path);
		// A relative path is resolved against the calibration folder; an absolute path is used as
		// given.
		if (!file.isAbsolute()) {
			file = new File(Resources.CALIB_DIR, path);
		}
		try {
			Raster raster = ImageIO.read(file).getRaster();
			// Band 0 of the whole raster, row by row, as doubles.
			return raster.getSamples(0, 0, raster.getWidth(), raster.getHeight(), 0, (double[]) null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
