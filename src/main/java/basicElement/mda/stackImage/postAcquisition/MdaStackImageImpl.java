package basicElement.mda.stackImage.postAcquisition;

import basicElement.io.ImageLoaderSaver;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.Arrays;
import java.util.List;

/**
 * Stack image: the sources arrive one by one and the data is computed again after each, until
 * {@link #computeImageData()} gives some.
 */
public abstract class MdaStackImageImpl extends MdaImageImpl implements MdaStackImage {
	protected MdaImage[] srcImages;
	protected final Object srcLock = new Object();
	private int received;
	private boolean useOnlyWeakRef;

	/**
	 * The size and pixel type are those of the data until it is computed; sibling tells that the
	 * image is shown with the other outputs of its processing.
	 */
	protected MdaStackImageImpl(MdaImage[] srcImages, int width, int height, int pixelSize, int bitDepth, ImageIndex index, boolean sibling) {
		super(index);
		this.srcImages = srcImages;
		setImageDimension(width, height, pixelSize, bitDepth);
	}

	/** As above; the loader of saved data is set later (none here). */
	protected MdaStackImageImpl(MdaImage[] srcImages, int width, int height, int pixelSize, int bitDepth, ImageIndex index, ImageLoaderSaver loaderSaver, boolean sibling) {
		this(srcImages, width, height, pixelSize, bitDepth, index, sibling);
		setImageLoaderSaver(loaderSaver);
	}

	/** The data from the sources received, or null while they are not enough. */
	protected abstract ImageData computeImageData();

	@Override
	public void setSrc(MdaImage src, int index) {
		ImageData newData;
		synchronized (srcLock) {
			if (srcImages[index] == null) {
				received++;
			}
			srcImages[index] = src;
			newData = computeImageData();
			if (newData != null) {
				setData(newData);
			}
		}
	}

	@Override
	public List<MdaImage> getSrcImages() {
		return Arrays.asList(srcImages);
	}

	@Override
	public int getStackImageReceived() {
		return received;
	}

	@Override
	public int getSrcImagesSize() {
		return srcImages.length;
	}

	@Override
	public void setUseOnlyWeakRef(boolean useOnlyWeakRef) {
		this.useOnlyWeakRef = useOnlyWeakRef;
	}

	@Override
	public boolean isUseOnlyWeakRef() {
		return useOnlyWeakRef;
	}
}
