package basicElement.mda.postAcquisition.mosaic;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.PointInt;

/**
 * A tile of a mosaic and its pixel position in the mosaic.
 */
public class ImageAndOffset {
	private final MdaImage image;
	private final PointInt offset;

	public ImageAndOffset(MdaImage image, PointInt offset) {
		this.image = image;
		this.offset = offset;
	}

	public MdaImage getImage() {
		return image;
	}

	public PointInt getOffset() {
		return offset;
	}
}
