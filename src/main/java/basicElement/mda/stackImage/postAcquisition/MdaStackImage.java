package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;

/**
 * An image computed from a stack of source images, each put at its place in the stack.
 */
public interface MdaStackImage extends MdaImage {
	void setSrc(MdaImage src, int index);

	/** Marks temporary data, whose completeness does not wait for the data to be kept. */
	void setUseOnlyWeakRef(boolean useOnlyWeakRef);

	boolean isUseOnlyWeakRef();

	int getStackImageReceived();

	int getSrcImagesSize();
}
