package basicElement.mda.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaver;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.roi.RoiData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.image.Image;

import org.json.JSONObject;

import utils.RectangleDouble;

/**
 * An image of an acquisition: its pixel data, metadata tags, display LUT and index. A derived
 * image lists the images it was computed from (source images); the images shown together with it
 * are its siblings, the first being the image itself.
 */
public interface MdaImage extends Cloneable {
	int getWidth();

	int getHeight();

	int getPixelSize();

	int getBitDepth();

	ImageData getData();

	void setData(ImageData data);

	/** The data of the thumbnail; the data itself by default. */
	default ImageData getDataMini() {
		return getData();
	}

	/** The data an ROI is measured on: the whole data by default. */
	default ImageData getData(RoiData roi) {
		return getData();
	}

	default Image getFxMini() {
		return getDataMini().getFXImage(getLut());
	}

	/** Frees the data kept; a hard clear also forgets the saved data. Nothing to free by default. */
	default void clear(boolean hardClear) {
	}

	/** Where {@link #save()} keeps the data. */
	void setImageLoaderSaver(ImageLoaderSaver loaderSaver);

	void save();

	/**
	 * The pieces of data covering the pixel rectangle (x, y, w, h), for a view of viewWidth by
	 * viewHeight.
	 */
	List<ImageDataAndOffset> getDatas(int x, int y, int w, int h, int viewWidth, int viewHeight);

	/**
	 * Outlines, in image pixels, of the pieces of the image that meet the pixel rectangle (x, y, w, h);
	 * an image in one piece gives its own outline.
	 */
	default Collection<RectangleDouble> getBorders(int x, int y, int w, int h) {
		return Collections.singletonList(new RectangleDouble(0, 0, getWidth(), getHeight()));
	}

	JSONObject getTags();

	void setTags(JSONObject tags);

	ScaleAndLut getLut();

	void setLut(ScaleAndLut lut);

	ImageIndex getImageIndex();

	void setIndex(ImageIndex index);

	int getNum();

	void setNum(int num);

	List<MdaImage> getSrcImages();

	List<MdaImage> getSiblingImages();

	void setSiblingImages(List<MdaImage> siblings);

	/** Order of the image in the acquisition sequence. */
	int getSequenceNum();

	void setSequenceNum(int sequenceNum);

	/** Whether the data is all there (a derived image has all its sources). */
	boolean isDataCompleted();

	/** Whether the data can be shown. */
	default boolean isDataValid() {
		return isDataCompleted();
	}

	/** Part of the data received, from 0 to 1. */
	default double dataProgress() {
		return isDataCompleted() ? 1 : 0;
	}

	MdaImage clone();
}
