package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;

/**
 * A colour composite of one source image per channel, each coloured by its ChannelColor.
 */
public interface MultiChannelImage extends MdaStackImage {
	void setColorRatios(ChannelColor[] colorRatios);

	ChannelColor[] getColorRatios();

	void setColorRatio(int index, ChannelColor chanColor);

	/** Puts each image at its channel. */
	default void setSrcImage(MdaImage[] srcImages) {
		for (int i = 0; i < srcImages.length; i++)
			setSrc(srcImages[i], i);
	}
}
