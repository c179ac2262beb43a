/*
 * Defines a data processor whose output images are stacks built from several source images.
 * createImage asks the implementation for the stack size and a stack object, then copies the added
 * image's tags onto it. processImage later places each newly added source into every stack it
 * affects, at the position getSrcIndex gives, and lets processTags fold that source's metadata
 * into the stack's tags. The list form of processTags rebuilds merged tags from a complete source
 * list.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.summary.MdaSummary;

import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public interface StackDataProcessor extends DataProcessor {

	public MdaStackImage createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize);

	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex newImageIndex);

	@Override
	default MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		//create an recipient object (containing the stack)
		final ImageIndex srcIndex = imageAdded.getImageIndex();
		final int srcSize = getSrcSize(srcSummary, srcIndex, newImageIndex);
		final MdaStackImage stackImage = createStackImage(srcSummary, imageAdded, srcSize);

		// The stack is told to keep only weak references when the image is temporary data.
		stackImage.setUseOnlyWeakRef(tempData);
		try {
			final JSONObject tags = imageAdded.getTags();
			final JSONObject newTags;
			if (tags == null) {
				newTags = new JSONObject();
			}
			else {
				// Parsing the string form gives the stack its own JSONObject, so later processTags
				// edits to the stack's tags do not change the source image's tags.
				newTags = new JSONObject(tags.toString());
			}
			stackImage.setTags(newTags);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return stackImage;
	}

	public boolean isAllStackNeeded();

	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackIndex);

	@Override
	default void processImage(final MdaSummary srcSummary, final MdaImage imageAdded, final MdaSummary curSummary, final List<MdaImage> imagesToUpdate, final boolean newDataSet, final Executor executor, final DataProcessProgression onProgress) {
		for (final MdaImage imageToUpdate : imagesToUpdate) {
			final MdaStackImage stackImage;
			// Entries that are not stack images are skipped without notice.
			if (imageToUpdate instanceof MdaStackImage) {
				stackImage = (MdaStackImage) imageToUpdate;
				final int srcIndex = getSrcIndex(srcSummary, imageAdded, stackImage.getImageIndex());
				stackImage.setSrc(imageAdded, srcIndex);
				try {
					final JSONObject tags = stackImage.getTags();
					if (tags != null) {
						processTags(imageAdded, tags);
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The default does nothing, so by default a stack's tags stay a copy of the first source's
	 * tags.
	 */
	default void processTags(final MdaImage addedImage, final JSONObject tags) throws JSONException {

	}

	/**
	 * The first source with non-null tags gives the base copy, and that source and every later one
	 * are passed to processTags, while sources before it are not folded in. This returns null for
	 * an empty list or when no source has tags.
	 */
	default JSONObject processTags(final List<MdaImage> sourceImages) throws JSONException {
		JSONObject tags = null;
		for (final MdaImage imageCur : sourceImages) {
			if (tags == null) {
				final JSONObject curTags = imageCur.getTags();
				if (curTags != null) {
					tags = new JSONObject(curTags.toString());
				}
			}

			if (tags != null) {
				processTags(imageCur, tags);
			}
		}
		return tags;
	}

}
