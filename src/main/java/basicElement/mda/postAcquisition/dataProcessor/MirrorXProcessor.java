/*
 * Flips each image left to right. Its raw pixels are wrapped in a TaggedImage whose tags are
 * rebuilt from the size and pixel type only, since the source's own tags are not passed. The
 * flipped pixels then become ImageData with the original size and pixel type.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageFlipper.MirrorX;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import org.json.JSONObject;

/**
 * Each image mirrored left to right by the camera flipper.
 */
public class MirrorXProcessor extends ImageDataProcessor {

	@Override
	protected ImageData process(MdaImage image) {
		ImageData data = image.getData();
		JSONObject tags = new JSONObject();
		MMTags.setWidth(tags, data.getWidth());
		MMTags.setHeight(tags, data.getHeight());
		MMTags.setPixelType(tags, data.getPixelSize(), data.getBitDepth());
		TaggedImage flipped = new MirrorX().apply(new TaggedImage(data.getPixels(), tags));
		return ImageData.create(flipped.pixels, data.getWidth(), data.getHeight(), data.getPixelSize(), data.getBitDepth());
	}
}
