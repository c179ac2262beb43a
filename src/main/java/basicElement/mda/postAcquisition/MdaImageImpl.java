package basicElement.mda.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaver;
import basicElement.io.MMTags;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * An image held in memory, made from a camera frame or from computed data.
 */
public class MdaImageImpl extends AbstractMdaImage {
	protected ImageData data;
	protected int width;
	protected int height;
	protected int pixelSize;
	protected int bitDepth;
	private ScaleAndLut lut = new ScaleAndLut();
	private ImageLoaderSaver loaderSaver;
	private boolean saved;
	protected boolean miniSaved;

	public MdaImageImpl(ImageData data) {
		super(new ImageIndex());
		this.tags = new JSONObject();
		setData(data);
		MMTags.setWidth(tags, width);
		MMTags.setHeight(tags, height);
		MMTags.setPixelType(tags, pixelSize, bitDepth);
	}

	public MdaImageImpl(TaggedImage image) {
		this(image, new ImageIndex());
	}

	/**
	 * Size and pixel type are read from the frame metadata, which becomes the image tags.
	 */
	public MdaImageImpl(TaggedImage image, ImageIndex index) {
		super(index);
		this.tags = image.metadata;
		setData(ImageData.create(image.pixels, MMTags.getWidth(tags), MMTags.getHeight(tags),
				MMTags.getBytesPerPixel(tags), MMTags.getBitDepth(tags)));
	}

	/**
	 * An image whose data comes later (see {@link #setData}); it has no tags until they are set.
	 */
	protected MdaImageImpl(ImageIndex index) {
		super(index);
	}

	protected void setImageDimension(int width, int height, int pixelSize, int bitDepth) {
		this.width = width;
		this.height = height;
		this.pixelSize = pixelSize;
		this.bitDepth = bitDepth;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getPixelSize() {
		return pixelSize;
	}

	@Override
	public int getBitDepth() {
		return bitDepth;
	}

	@Override
	public ImageData getData() {
		return data != null ? data : loadData();
	}

	@Override
	public void setData(ImageData data) {
		this.data = data;
		if (data != null)
			setImageDimension(data.getWidth(), data.getHeight(), data.getPixelSize(), data.getBitDepth());
	}

	/**
	 * The whole data is one piece at the origin.
	 */
	@Override
	public List<ImageDataAndOffset> getDatas(int x, int y, int w, int h, int viewWidth, int viewHeight) {
		return Collections.singletonList(new ImageDataAndOffset(0, 0, width, height, getData()));
	}

	@Override
	public ScaleAndLut getLut() {
		return lut;
	}

	@Override
	public void setLut(ScaleAndLut lut) {
		this.lut = lut;
	}

	@Override
	public List<MdaImage> getSrcImages() {
		return Collections.emptyList();
	}

	@Override
	public boolean isDataCompleted() {
		return data != null;
	}

	/** Whether the data was saved with a loader to read it back. */
	protected boolean isSaved() {
		return saved;
	}

	protected ImageLoaderSaver getImageLoaderSaver() {
		return loaderSaver;
	}

	@Override
	public void setImageLoaderSaver(ImageLoaderSaver loaderSaver) {
		this.loaderSaver = loaderSaver;
		saved = false;
	}

	/** Keeps the data with the loader (a temporary store keeps it apart from the image). */
	@Override
	public void save() {
		if (loaderSaver instanceof TmpDataOnlySaverLoader tmp) {
			tmp.save(this, data);
			saved = true;
		}
	}

	@Override
	public void clear(boolean hardClear) {
		removeCachedImage(this);
		clearBasicStat();
		setData(null);
		if (hardClear && loaderSaver != null) {
			loaderSaver.clear();
			setImageLoaderSaver(null);
		}
	}

	/** The data is read back from the loader once it was freed. */
	protected ImageData loadData() {
		return saved && loaderSaver instanceof TmpDataOnlySaverLoader tmp ? tmp.load(this) : null;
	}

	/** No image data is cached apart from the images: nothing to remove. */
	protected static void removeCachedImage(MdaImage image) {
	}

	/** No statistics are kept on the pixels: nothing to clear. */
	protected void clearBasicStat() {
	}

	protected void clearTags() {
		tags = null;
	}

	/**
	 * Shares the pixel data; tags, index and LUT are copied.
	 */
	@Override
	public MdaImage clone() {
		MdaImageImpl copy = (MdaImageImpl) super.clone();
		copy.lut = new ScaleAndLut(lut);
		return copy;
	}
}
