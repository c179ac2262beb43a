package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.MdaSummary;

import org.json.JSONObject;

/**
 * Processing that computes each image from the source image of the same index. The image keeps the
 * source's tags, with its own size and pixel type.
 */
public abstract class ImageDataProcessor implements DataProcessor {

	protected abstract ImageData process(MdaImage image);

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		MdaImageImpl res = new MdaImageImpl(process(imageAdded));
		JSONObject tags = imageAdded.getTags() == null ? new JSONObject() : new JSONObject(imageAdded.getTags().toString());
		MMTags.setWidth(tags, res.getWidth());
		MMTags.setHeight(tags, res.getHeight());
		MMTags.setPixelType(tags, res.getPixelSize(), res.getBitDepth());
		res.setTags(tags);
		return res;
	}
}
