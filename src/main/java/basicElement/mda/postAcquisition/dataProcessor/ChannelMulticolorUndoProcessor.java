/*
 * Turns each composite into one output per channel. processIndex fans an index out to channels 0
 * to n-1 of the current summary. createImage then wraps the composite's source image for that
 * channel, so the pixels are shared, not copied.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageWrapper;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits each colour composite back into one image per channel (its sources); the channel
 * dimension is used again.
 */
public class ChannelMulticolorUndoProcessor implements DataProcessor {

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		// The channels become a real dimension again in the output summary.
		res.getChannels().setUsed(true);
		return res;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		List<ImageIndex> res = new ArrayList<>();
		// Three channels, for example, give indexes with channel 0, 1 and 2 and otherwise the same
		// coordinates as the source.
		for (int c = 0; c < curSummary.getChannels().getImageNumber(); c++) {
			ImageIndex index = srcIndex.clone();
			index.set(IndexType.channel, c);
			res.add(index);
		}
		return res;
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		List<MdaImage> sources = imageAdded.getSrcImages();
		int channel = newImageIndex.get(IndexType.channel);
		// A channel with no matching source, such as channel 2 when the composite has two sources,
		// wraps the composite itself.
		return new MdaImageWrapper(channel < sources.size() ? sources.get(channel) : imageAdded);
	}
}
