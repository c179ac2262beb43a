/*
 * Smooths each image with a square kernel. The weights are built once per image; then each pixel
 * gathers its edge-clamped neighbourhood into a window and takes either the weighted mean or the
 * middle sorted value. The result is gray, with pixels of at most 2 bytes and the source's bit
 * depth.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.Arrays;

/**
 * Spatial filter of each image over the square of pixels within radius (edges repeated): mean,
 * median, or Gaussian of standard deviation radius / 2.
 */
public class FilterProcessor extends ImageDataProcessor {
	public enum FilterType {
		MEAN, MEDIAN, GAUSSIAN
	}

	private final FilterType type;
	private final int radius;

	public FilterProcessor(FilterType type, int radius) {
		this.type = type;
		this.radius = radius;
	}

	@Override
	protected ImageData process(MdaImage image) {
		ImageData data = image.getData();
		int w = data.getWidth();
		int h = data.getHeight();
		int[] values = data.getIntValues();
		int[] res = new int[values.length];
		int size = 2 * radius + 1;
		int[] window = new int[size * size];
		double[] weights = new double[size * size];
		// The floor on sigma keeps radius 0 from dividing 0 by 0. That case gives a single weight
		// of exp(0) = 1, so the pixel keeps its value.
		double sigma = Math.max(radius, 1) / 2.0;
		for (int dy = -radius; dy <= radius; dy++) {
			for (int dx = -radius; dx <= radius; dx++) {
				weights[(dy + radius) * size + dx + radius] = type == FilterType.GAUSSIAN ? Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma)) : 1;
			}
		}
		double weightSum = Arrays.stream(weights).sum();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double sum = 0;
				for (int dy = -radius; dy <= radius; dy++) {
					// Rows and columns outside the image clamp to the nearest edge, so border
					// pixels repeat in the window. For example, x = 0 with radius 1 reads column 0
					// twice.
					int yy = Math.max(0, Math.min(h - 1, y + dy));
					for (int dx = -radius; dx <= radius; dx++) {
						int xx = Math.max(0, Math.min(w - 1, x + dx));
						int k = (dy + radius) * size + dx + radius;
						window[k] = values[yy * w + xx];
						sum += weights[k] * window[k];
					}
				}
				if (type == FilterType.MEDIAN) {
					// Sorting scrambles the slots, but each slot is rewritten for the next pixel
					// before it is read again.
					Arrays.sort(window);
					res[y * w + x] = window[window.length / 2];
				} else {
					res[y * w + x] = (int) Math.round(sum / weightSum);
				}
			}
		}
		return GrayImageData.of(res, w, h, Math.min(data.getPixelSize(), 2), data.getBitDepth());
	}
}
