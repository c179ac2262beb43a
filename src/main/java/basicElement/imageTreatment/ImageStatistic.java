package basicElement.imageTreatment;

import basicElement.mda.postAcquisition.imageData.ImageData;

/**
 * Statistics computed on image pixels.
 */
public class ImageStatistic {

	/**
	 * Sharpness as the normalised variance of the pixel values (variance / mean): a focused picture
	 * has more contrast than a blurred one of the same scene.
	 */
	public static double sharpness(ImageData data) {
		int width = data.getWidth();
		int height = data.getHeight();
		double sum = 0;
		double sumSq = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double v = data.getIntValue(x, y);
				sum += v;
				sumSq += v * v;
			}
		}
		double n = (double) width * height;
		double mean = sum / n;
		return mean == 0 ? 0 : (sumSq / n - mean * mean) / mean;
	}
}
