package basicElement.mda.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaver;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import utils.RectangleDouble;

/**
 * Another image's data under an index and tags of its own: the output of a processing that keeps
 * the pixels. The tags start as a copy of the wrapped image's tags.
 */
public class MdaImageWrapper implements MdaImage {
	private final MdaImage image;
	private ImageIndex index;
	private JSONObject tags;
	private int num;
	private int sequenceNum;
	private List<MdaImage> siblings;

	public MdaImageWrapper(MdaImage image) {
		this.image = image;
		this.index = image.getImageIndex().clone();
		this.tags = image.getTags() == null ? null : new JSONObject(image.getTags().toString());
		this.num = image.getNum();
		this.sequenceNum = image.getSequenceNum();
	}

	public MdaImage getWrappedImage() {
		return image;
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
	public JSONObject getTags() {
		return tags;
	}

	@Override
	public void setTags(JSONObject tags) {
		this.tags = tags;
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
	public ImageIndex getImageIndex() {
		return index;
	}

	@Override
	public void setIndex(ImageIndex index) {
		this.index = index;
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
		return image.getSrcImages();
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
		MdaImageWrapper copy = new MdaImageWrapper(image);
		copy.index = index.clone();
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
