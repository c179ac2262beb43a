package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageWrapper;
import basicElement.mda.summary.MdaSummary;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A processing of a data set into a new one. The new summary comes from processSummary; each
 * source image gives its target indexes (processIndex); each target image is made once
 * (createImage) by the first source that targets it; then every source image goes to
 * processImage with the targets it updates. By default the images pass through unchanged.
 */
public interface DataProcessor {

	default MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		return srcSummary.clone();
	}

	default List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		return List.of(srcIndex.clone());
	}

	default MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		return new MdaImageWrapper(imageAdded);
	}

	default void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
	}

	/** Whether the images must be locked while they are processed. */
	default boolean isImageLockNeeded() {
		return false;
	}
}
