package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

/**
 * The integral of each spectral image over a wavelength range (nm): for each row, the sum of the
 * columns in the range, a one-pixel wide 16-bit image that stops at the 16-bit maximum.
 */
public class ConfocalSpectroIntegralProcessor extends ImageDataProcessor {
	private final double min;
	private final double max;

	public ConfocalSpectroIntegralProcessor(double min, double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	protected ImageData process(MdaImage image) {
		ImageData data = image.getData();
		int[] columns = ConfocalSpectroProcessor.getColumns(data, min, max);
		int[] res = new int[data.getHeight()];
		for (int y = 0; y < data.getHeight(); y++) {
			for (int x = columns[0]; x <= columns[1]; x++) {
				res[y] = (int) Math.min(Integer.MAX_VALUE, (long) res[y] + data.getIntValue(x, y));
			}
		}
		return GrayImageData.of(res, 1, data.getHeight(), 2, 16);
	}
}
