/*
 * Stack processor whose output images are computed together in one pass, once all their sources
 * are present. Each added image is first placed into its stacks by the inherited processImage.
 * Only when every source of every image in the update list is non-null and data-completed does
 * processSrcImage run, once, on the last image's sources. Its results are then handed out in list
 * order.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageMultiAllInOne;
import basicElement.mda.summary.MdaSummary;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public interface StackDataProcessorMultiAllInOne extends StackDataProcessor {

	public ImageData[] processSrcImage(int sequenceNum, ImageIndex imageIndex, List<MdaImage> sourceImages);

	@Override
	default GenericStackImageMultiAllInOne createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		return new GenericStackImageMultiAllInOne(this, srcSize, null);
	}

	@Override
	default boolean isAllStackNeeded() {
		return true;
	}

	boolean isSiblingImage();

	@Override
	default void processImage(final MdaSummary srcSummary, final MdaImage imageAdded, final MdaSummary curSummary, final List<MdaImage> imagesToUpdate, final boolean newDataSet, final Executor executor, final DataProcessProgression onProgress) {
		StackDataProcessor.super.processImage(srcSummary, imageAdded, curSummary, imagesToUpdate, newDataSet, executor, onProgress);
		// dataCompleted turns false at the first missing or incomplete source, which ends both
		// loops early.
		boolean dataCompleted = true;

		final Iterator<MdaImage> siblingIte = imagesToUpdate.iterator();
		MdaImage imageLast = null;
		while (dataCompleted && siblingIte.hasNext()) {
			imageLast = siblingIte.next();

			final Iterator<MdaImage> srcIte = imageLast.getSrcImages().iterator();
			while (dataCompleted && srcIte.hasNext()) {
				final MdaImage srcImage = srcIte.next();
				dataCompleted &= (srcImage != null && srcImage.isDataCompleted());
			}
		}

		if (dataCompleted && imageLast != null) {
			// The last image visited stands in for the whole list: its sequence number, index and
			// sources feed the single processSrcImage call.
			final ImageData[] processedDatas = processSrcImage(imageLast.getSequenceNum(), imageLast.getImageIndex(), imageLast.getSrcImages());

			int index = 0;
			for (final MdaImage image : imagesToUpdate) {
				if (isSiblingImage()) {
					image.setSiblingImages(imagesToUpdate);
				}
				// Result i goes to the i-th image in the list, so the array needs at least as many
				// entries as imagesToUpdate; for example, three images need entries 0 to 2.
				image.setData(processedDatas[index]);
				index++;
			}
		}

	}

}
