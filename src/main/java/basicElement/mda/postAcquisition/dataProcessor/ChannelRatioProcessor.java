/*
 * Builds one ratio image for each set of non-channel coordinates from two channels. processIndex
 * sends both the numerator and the denominator images to channel 0, so they meet in one stack of
 * two slots. getSrcIndex puts the numerator in slot 0 and any other channel in slot 1. The stack
 * image computes the ratio once both slots have arrived. The output summary no longer uses channel
 * as a dimension.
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
import basicElement.mda.summary.MdaSummary;

import java.util.List;

/**
 * Ratiometric image: pixel by pixel, scale x numerator channel / denominator channel, as 16-bit
 * values (0 where the denominator is 0). The other channels are left out.
 */
public class ChannelRatioProcessor implements StackDataProcessor {
	/**
	 * Channel indexes in the source acquisition.
	 */
	private final int numerator;
	private final int denominator;
	private final double scale;

	public ChannelRatioProcessor(int numerator, int denominator, double scale) {
		this.numerator = numerator;
		this.denominator = denominator;
		this.scale = scale;
	}

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		res.getChannels().setUsed(false);
		return res;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		int channel = srcIndex.get(IndexType.channel);
		// Images of any other channel produce no output.
		if (channel != numerator && channel != denominator)
			return List.of();
		ImageIndex index = srcIndex.clone();
		// Both inputs collapse onto channel 0, which is what groups them into one stack.
		index.set(IndexType.channel, 0);
		return List.of(index);
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex newImageIndex) {
		return 2;
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackIndex) {
		// Slot 1 is read as the denominator by computeImageData.
		return imageAdded.getImageIndex().get(IndexType.channel) == numerator ? 0 : 1;
	}

	@Override
	public boolean isAllStackNeeded() {
		return true;
	}

	@Override
	public MdaStackImage createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		return new RatioImage(this, imageAdded.getImageIndex().clone());
	}

	public ImageData ratio(ImageData num, ImageData den) {
		int[] a = num.getIntValues();
		int[] b = den.getIntValues();
		int[] res = new int[a.length];
		for (int i = 0; i < a.length; i++)
			res[i] = b[i] == 0 ? 0 : (int) Math.round(scale * a[i] / b[i]);
		// The output takes the numerator's size, and the loop runs over the numerator's length, so
		// the denominator needs at least as many values.
		return GrayImageData.of(res, num.getWidth(), num.getHeight(), 2, 16);
	}

	private static class RatioImage extends GenericStackImage<ChannelRatioProcessor> {
		private final ChannelRatioProcessor ratio;

		RatioImage(ChannelRatioProcessor ratio, ImageIndex index) {
			super(ratio, 2, index);
			this.ratio = ratio;
		}

		@Override
		protected ImageData computeImageData() {
			// Null until both slots have arrived; slot 0 is the numerator and slot 1 the
			// denominator, matching getSrcIndex.
			return getStackImageReceived() < 2 ? null : ratio.ratio(srcImages[0].getData(), srcImages[1].getData());
		}
	}
}
