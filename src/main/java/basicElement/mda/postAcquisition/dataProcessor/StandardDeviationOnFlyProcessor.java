/*
 * Computes a per-pixel standard deviation step by step. RunningStdImage updates a running mean and
 * a sum of squared deviations (Welford) in setSrc as each source arrives. computeImageData turns
 * them into sqrt(m2 / count), so a result exists after any number of sources. The summary and
 * index handling come from the base class unchanged.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImage;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.summary.MdaSummary;

/**
 * Standard deviation along a dimension, updated (Welford) as each image arrives: the image is
 * valid from the first source on.
 */
public class StandardDeviationOnFlyProcessor extends StackReductionProcessor {

	public StandardDeviationOnFlyProcessor(IndexType dimension) {
		super(dimension, Reduction.STANDARD_DEVIATION);
	}

	@Override
	public boolean isAllStackNeeded() {
		return false;
	}

	@Override
	public MdaStackImage createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		return new RunningStdImage(this, srcSize, imageAdded.getImageIndex().clone());
	}

	private static class RunningStdImage extends GenericStackImage<StackReductionProcessor> {
		private int count;
		private double[] mean;
		private double[] m2;
		private ImageData first;

		RunningStdImage(StackReductionProcessor processor, int stackSize, ImageIndex index) {
			super(processor, stackSize, index);
		}

		@Override
		public void setSrc(MdaImage src, int index) {
			// The update runs under srcLock, so concurrent sources cannot interleave their changes
			// to count, mean and m2.
			synchronized (srcLock) {
				int[] values = src.getData().getIntValues();
				// The first source sets the pixel count and the output's size and type; later
				// sources need the same pixel count.
				if (first == null) {
					first = src.getData();
					mean = new double[values.length];
					m2 = new double[values.length];
				}
				count++;
				for (int i = 0; i < values.length; i++) {
					double delta = values[i] - mean[i];
					mean[i] += delta / count;
					// E.g. values 2 then 4: after the first, mean is 2 and m2 is 0. After the
					// second, delta is 2, mean is 3 and m2 gains 2 x 1 = 2, giving sqrt(2 / 2) =
					// 1.
					m2[i] += delta * (values[i] - mean[i]);
				}
				super.setSrc(src, index);
			}
		}

		@Override
		protected ImageData computeImageData() {
			int[] res = new int[m2.length];
			for (int i = 0; i < res.length; i++) {
				res[i] = (int) Math.round(Math.sqrt(m2[i] / count));
			}
			return GrayImageData.of(res, first.getWidth(), first.getHeight(), Math.min(first.getPixelSize(), 2), first.getBitDepth());
		}
	}
}
