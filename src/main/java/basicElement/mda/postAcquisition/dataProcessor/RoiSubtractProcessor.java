/*
 * Removes a background level from each image. The pixels inside a fixed rectangle are averaged,
 * and the rounded mean is subtracted from every pixel. GrayImageData.of then clamps negative
 * results to 0 and keeps at most 16 bits per pixel.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

/**
 * Subtracts from each image its mean inside the background rectangle, stopping at 0.
 */
public class RoiSubtractProcessor extends ImageDataProcessor {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public RoiSubtractProcessor(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	protected ImageData process(MdaImage image) {
		ImageData data = image.getData();
		long sum = 0;
		for (int yy = y; yy < y + height; yy++) {
			for (int xx = x; xx < x + width; xx++) {
				sum += data.getIntValue(xx, yy);
			}
		}
		// The mean is rounded, e.g. a sum of 1030 over a 2 x 5 rectangle gives 103. An empty
		// rectangle gives 0/0, which is NaN and rounds to 0, so nothing is subtracted.
		int background = (int) Math.round((double) sum / (width * height));
		int[] values = data.getIntValues();
		for (int i = 0; i < values.length; i++) {
			values[i] -= background;
		}
		return GrayImageData.of(values, data.getWidth(), data.getHeight(), Math.min(data.getPixelSize(), 2), data.getBitDepth());
	}
}
