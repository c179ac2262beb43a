/*
 * Delegates everything about pixels to the wrapped image: size, data, pieces, borders, LUT,
 * completeness, progress and saving. Only index, tags, number, sequence number and siblings are
 * kept through AbstractMdaImage. Data, LUT and saver set through the wrapper therefore reach the
 * wrapped image and any other wrapper of it. Index and tag edits stay local.
 */
package basicElement.mda.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaver;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import utils.RectangleDouble;

/**
 * Another image's data under an index and tags of its own: the output of a processing that keeps
 * the pixels. The tags start as a copy of the wrapped image's tags.
 */
public class MdaImageWrapper extends AbstractMdaImage {
	/**
	 * Never replaced; clones wrap the same image.
	 */
	private final MdaImage image;

	public MdaImageWrapper(MdaImage image) {
		// The index is cloned so that changing it here leaves the wrapped image's index untouched.
		super(image.getImageIndex().clone());
		this.image = image;
		this.tags = image.getTags() == null ? null : new JSONObject(image.getTags().toString());
		// Siblings are not taken over, so the wrapper is its own only sibling until they are set.
		setNum(image.getNum());
		setSequenceNum(image.getSequenceNum());
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getPixelSize() {
		return image.getPixelSize();
	}

	@Override
	public int getBitDepth() {
		return image.getBitDepth();
	}

	@Override
	public ImageData getData() {
		return image.getData();
	}

	@Override
	public void setData(ImageData data) {
		// Writes into the wrapped image, not into the wrapper.
		image.setData(data);
	}

	@Override
	public List<ImageDataAndOffset> getDatas(int x, int y, int w, int h, int viewWidth, int viewHeight) {
		return image.getDatas(x, y, w, h, viewWidth, viewHeight);
	}

	@Override
	public Collection<RectangleDouble> getBorders(int x, int y, int w, int h) {
		return image.getBorders(x, y, w, h);
	}

	@Override
	public ScaleAndLut getLut() {
		return image.getLut();
	}

	@Override
	public void setLut(ScaleAndLut lut) {
		image.setLut(lut);
	}

	@Override
	public List<MdaImage> getSrcImages() {
		return image.getSrcImages();
	}

	@Override
	public boolean isDataCompleted() {
		return image.isDataCompleted();
	}

	@Override
	public boolean isDataValid() {
		return image.isDataValid();
	}

	@Override
	public double dataProgress() {
		return image.dataProgress();
	}

	@Override
	public MdaImageWrapper clone() {
		// Built through the constructor rather than Object.clone, so the copy takes number and
		// sequence number from the wrapped image and starts with no siblings. Index and tags are
		// then copied from this wrapper.
		MdaImageWrapper copy = new MdaImageWrapper(image);
		copy.imageIndex = imageIndex.clone();
		copy.tags = tags == null ? null : new JSONObject(tags.toString());
		return copy;
	}

	@Override
	public void setImageLoaderSaver(ImageLoaderSaver loaderSaver) {
		image.setImageLoaderSaver(loaderSaver);
	}

	@Override
	public void save() {
		image.save();
	}
}
