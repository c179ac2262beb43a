package basicElement.mda.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaver;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * An image held in memory, made from a camera frame or from computed data.
 */
public class MdaImageImpl implements MdaImage {
	protected ImageData data;
	protected int width;
	protected int height;
	protected int pixelSize;
	protected int bitDepth;
	protected ImageIndex imageIndex;
	private JSONObject tags;
	private ScaleAndLut lut = new ScaleAndLut();
	private int num;
	private int sequenceNum;
	private List<MdaImage> siblings;

	public MdaImageImpl(ImageData data) {
		this.imageIndex = new ImageIndex();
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
		this.imageIndex = index;
		this.tags = image.metadata;
		setData(ImageData.create(image.pixels, MMTags.getWidth(tags), MMTags.getHeight(tags),
				MMTags.getBytesPerPixel(tags), MMTags.getBitDepth(tags)));
	}

	/**
	 * An image whose data comes later (see {@link #setData}); it has no tags until they are set.
	 */
	protected MdaImageImpl(ImageIndex index) {
		this.imageIndex = index;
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
		return data;
	}

	@Override
	public void setData(ImageData data) {
		this.data = data;
		setImageDimension(data.getWidth(), data.getHeight(), data.getPixelSize(), data.getBitDepth());
	}

	/**
	 * The whole data is one piece at the origin.
	 */
	@Override
	public List<ImageDataAndOffset> getDatas(int x, int y, int w, int h, int viewWidth, int viewHeight) {
		return Collections.singletonList(new ImageDataAndOffset(0, 0, width, height, data));
	}

	@Override
	public JSONObject getTags() {
		return tags;
	}

	@Override
	public void setTags(JSONObject tags) {
		this.tags = tags;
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
	public ImageIndex getImageIndex() {
		return imageIndex;
	}

	@Override
	public void setIndex(ImageIndex index) {
		this.imageIndex = index;
	}

	@Override
	public int getNum() {
		return num;
	}

	@Override
	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public List<MdaImage> getSrcImages() {
		return Collections.emptyList();
	}

	@Override
	public List<MdaImage> getSiblingImages() {
		return siblings != null ? siblings : Collections.singletonList(this);
	}

	@Override
	public void setSiblingImages(List<MdaImage> siblings) {
		this.siblings = siblings;
	}

	@Override
	public int getSequenceNum() {
		return sequenceNum;
	}

	@Override
	public void setSequenceNum(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	@Override
	public boolean isDataCompleted() {
		return data != null;
	}

	/** Images are kept in memory: none is saved to be read back. */
	protected boolean isSaved() {
		return false;
	}

	protected ImageLoaderSaver getImageLoaderSaver() {
		return null;
	}

	/**
	 * Shares the pixel data; tags, index and LUT are copied.
	 */
	@Override
	public MdaImageImpl clone() {
		try {
			MdaImageImpl copy = (MdaImageImpl) super.clone();
			copy.tags = tags == null ? null : new JSONObject(tags.toString());
			copy.imageIndex = imageIndex.clone();
			copy.lut = new ScaleAndLut(lut);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
