/*
 * Collapses one index dimension by combining, pixel by pixel, all images that differ only in that
 * dimension. processSummary marks the dimension unused. processIndex sends every source to index 0
 * of it, and getSrcSize and getSrcIndex place each source in a stack sized by the dimension's
 * image count. ReducedImage calls reduce only when the whole stack has arrived. reduce sorts each
 * pixel's values and hands them to the Reduction.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImage;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.Arrays;
import java.util.List;

/**
 * Reduces the images along one dimension to one image, pixel by pixel: the dimension takes one
 * image in the new summary, and every other index keeps its image.
 */
public abstract class StackReductionProcessor implements StackDataProcessor {

	/** The value of a pixel from its sorted values in the stack. */
	public enum Reduction {
		AVERAGE, MAX, MIN, MEDIAN, STANDARD_DEVIATION, SUM;

		/**
		 * sorted must be non-empty and in ascending order, since MAX, MIN and MEDIAN read it by
		 * position. Sums and squares add up in long.
		 */
		public long apply(int[] sorted) {
			int n = sorted.length;
			long sum = 0;
			long sumSq = 0;
			for (int v : sorted) {
				sum += v;
				sumSq += (long) v * v;
			}
			return switch (this) {
			case AVERAGE -> Math.round((double) sum / n);
			case MAX -> sorted[n - 1];
			case MIN -> sorted[0];
			// With an even count, the two middle values are averaged, e.g. {2, 3, 6, 9} gives (3 +
			// 6) / 2 = 4.5, which rounds to 5.
			case MEDIAN -> n % 2 == 1 ? sorted[n / 2] : Math.round((sorted[n / 2 - 1] + sorted[n / 2]) / 2.0);
			// Population deviation as E[v²] - E[v]², clamped at 0 against floating-point error;
			// e.g. {1, 3} gives sqrt(5 - 4) = 1.
			case STANDARD_DEVIATION -> Math.round(Math.sqrt(Math.max(0, (double) sumSq / n - ((double) sum / n) * ((double) sum / n))));
			case SUM -> sum;
			};
		}
	}

	private final IndexType dimension;
	private final Reduction reduction;

	protected StackReductionProcessor(IndexType dimension, Reduction reduction) {
		this.dimension = dimension;
		this.reduction = reduction;
	}

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		DimensionSummary dim = res.getDimension(dimension);
		// A summary without this dimension is returned unchanged.
		if (dim != null) {
			dim.setUsed(false);
		}
		return res;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		ImageIndex index = srcIndex.clone();
		// Every source lands on index 0 of the reduced dimension, so all of a stack's sources
		// share one output image.
		index.set(dimension, 0);
		return List.of(index);
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex newImageIndex) {
		DimensionSummary dim = srcSummary.getDimension(dimension);
		// Without the dimension, each stack holds a single image.
		return dim == null ? 1 : dim.getImageNumber();
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackIndex) {
		return imageAdded.getImageIndex().get(dimension);
	}

	@Override
	public boolean isAllStackNeeded() {
		return true;
	}

	@Override
	public MdaStackImage createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		return new ReducedImage(this, srcSize, imageAdded.getImageIndex().clone());
	}

	/**
	 * A sum is 16 bits deep, with the bits the count of sources adds, and stops at the 16-bit
	 * maximum; the other reductions keep the pixel type of the sources.
	 */
	public ImageData reduce(List<MdaImage> sources) {
		ImageData first = sources.get(0).getData();
		int n = sources.size();
		int[][] values = new int[n][];
		for (int i = 0; i < n; i++) {
			values[i] = sources.get(i).getData().getIntValues();
		}
		int[] res = new int[values[0].length];
		int[] stack = new int[n];
		for (int p = 0; p < res.length; p++) {
			for (int i = 0; i < n; i++) {
				stack[i] = values[i][p];
			}
			Arrays.sort(stack);
			// SUM's long is capped at Integer.MAX_VALUE before the int cast; GrayImageData.of then
			// clamps it to the pixel range.
			res[p] = (int) Math.min(Integer.MAX_VALUE, reduction.apply(stack));
		}
		int pixelSize = first.getPixelSize();
		int bitDepth = first.getBitDepth();
		if (reduction == Reduction.SUM) {
			pixelSize = 2;
			// Adds ceil(log2 n) bits to the depth, capped at 16. E.g. 12-bit sources with n = 5
			// give 12 + 3 = 15 bits, while n = 1 adds none.
			bitDepth = Math.min(16, bitDepth + 32 - Integer.numberOfLeadingZeros(n - 1));
		}
		// Colour sources of pixel size 4 or 8 give gray output, because getIntValues returns their
		// channel means.
		return GrayImageData.of(res, first.getWidth(), first.getHeight(), Math.min(pixelSize, 2), bitDepth);
	}

	/** Computed once every source is there. */
	private static class ReducedImage extends GenericStackImage<StackReductionProcessor> {
		private final StackReductionProcessor reducer;

		ReducedImage(StackReductionProcessor reducer, int stackSize, ImageIndex index) {
			super(reducer, stackSize, index);
			this.reducer = reducer;
		}

		@Override
		protected ImageData computeImageData() {
			// Returns null until as many sources have been received as the stack holds.
			return getStackImageReceived() < getSrcImagesSize() ? null : reducer.reduce(getSrcImages());
		}
	}
}
