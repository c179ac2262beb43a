/*
 * Combines one source image per channel into a colour composite, pairing each slot with a
 * ChannelColor. Setting a source registers that image's lut with its channel, so colour or
 * used-flag changes flow into the image's own lut. Data is valid or complete only when every
 * source is. getData passes the sources' own luts to MultiChannelImageData. computeImageData
 * instead builds per-channel luts from this image's contrast and threshold settings. getFxMini
 * draws a thumbnail by taking, per pixel, the strongest red, green and blue over all channels.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.MultiChannelImageData;
import basicElement.roi.RoiData;

import java.util.Arrays;

import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.json.JSONObject;

import utils.Utilities;

public class MultiChannelImageImpl extends MdaStackImageImpl implements MultiChannelImage {

	/**
	 * Indexed like srcImages: entry i colours source i.
	 */
	ChannelColor[] colorRatios;

	public MultiChannelImageImpl(int stackSize, ImageIndex imageIndex, ChannelColor[] colorRatios) {
		super(new MdaImage[stackSize], 0, 0, 0, 0, imageIndex, false);
		this.colorRatios = colorRatios;
	}

	public MultiChannelImageImpl(MdaImage[] stackObj, ChannelColor[] colorRatios, int width, int height, int pixelSize,
			int bitDepth, ImageIndex imageIndex) {
		super(stackObj, width, height, pixelSize, bitDepth, imageIndex, null, false);
		this.colorRatios = colorRatios;
	}

	@Override
	public void setSrc(MdaImage subImage, int index) {
		if (subImage != null) {
			setImageDimension(subImage.getWidth(), subImage.getHeight(), subImage.getPixelSize(),
					subImage.getBitDepth());
			// Slots beyond colorRatios get no channel colour. srcImages[index] still holds the
			// previous image here because super.setSrc runs afterwards, so its lut is the one
			// unregistered.
			if (colorRatios != null && index < colorRatios.length) {
				colorRatios[index].registeredLut(subImage.getLut());
				if (index < srcImages.length && srcImages[index] != null) {
					colorRatios[index].unregisteredLut(srcImages[index].getLut());
				}
			}
		}
		super.setSrc(subImage, index);
	}

	@Override
	public ImageData computeImageData() {
		if (isDataValid()) {
			ImageData[] datas = new ImageData[srcImages.length];
			for (int i = 0; i < srcImages.length; i++) {
				datas[i] = srcImages[i].getData();
			}
			return new MultiChannelImageData(datas, colorRatios, getSubLut());
		}
		return null;
	}

	@Override
	public boolean isDataValid() {
		// A null slot or any source with invalid data makes the whole composite invalid; the loop
		// stops at the first failure.
		boolean valid = srcImages != null;
		for (int i = 0; valid && i < srcImages.length; i++) {
			valid &= (srcImages[i] != null && srcImages[i].isDataValid());
		}
		return valid;
	}

	@Override
	public boolean isDataCompleted() {
		boolean valid = srcImages != null;
		for (int i = 0; valid && i < srcImages.length; i++) {
			valid &= (srcImages[i] != null && srcImages[i].isDataCompleted());
		}
		return valid;
	}

	@Override
	public void setColorRatios(ChannelColor[] colorRatios) {
		// With equal lengths the existing ChannelColor objects are updated in place, so their
		// registered luts follow the new tables and their used flags stay unchanged.
		if (this.colorRatios != null && colorRatios != null && this.colorRatios.length == colorRatios.length) {
			for (int i = 0; i < colorRatios.length; i++) {
				this.colorRatios[i].setName(colorRatios[i].getName());
				this.colorRatios[i].setBaseLut(colorRatios[i].getRealBaseLut());
			}
		} else {
			// Otherwise the old channels release the source luts before the new array takes over
			// and registers them. Registering makes each new channel adopt its image's current
			// table as base.
			if (this.colorRatios != null) {
				for (int i = 0; i < this.colorRatios.length; i++) {
					if (srcImages[i] != null && this.colorRatios[i] != null) {
						this.colorRatios[i].unregisteredLut(srcImages[i].getLut());
					}
				}
			}
			this.colorRatios = colorRatios;
			if (this.colorRatios != null) {
				for (int i = 0; i < this.colorRatios.length; i++) {
					if (srcImages[i] != null && this.colorRatios[i] != null) {
						this.colorRatios[i].registeredLut(srcImages[i].getLut());
					}
				}
			}
		}
	}

	@Override
	public ChannelColor[] getColorRatios() {
		return colorRatios;
	}

	@Override
	public void setColorRatio(int idx, ChannelColor chanColor) {
		if (colorRatios != null && idx < colorRatios.length) {
			colorRatios[idx].setBaseLut(chanColor.getRealBaseLut());
			colorRatios[idx].setName(chanColor.getName());
			colorRatios[idx].setUsed(chanColor.isUsed());
		}
	}

	@Override
	public void clear(boolean hardClear) {
		removeCachedImage(this);
		clearBasicStat();
		synchronized (this) {
			setData(null);
			clearTags();
			miniSaved = false;
			// Only a hard clear releases the loader/saver and drops the source images; a soft
			// clear keeps srcImages.
			if (hardClear && this.getImageLoaderSaver() != null) {
				this.getImageLoaderSaver().clear();
				this.setImageLoaderSaver(null);
			}
		}
		if (hardClear) {
			this.srcImages = null;
		}
	}

	@Override
	public Image getFxMini() {
		int i = 0;
		ImageData[] minis = new ImageData[srcImages.length];
		ScaleAndLut[] luts = new ScaleAndLut[srcImages.length];
		int width = 0;
		int height = 0;
		// The thumbnail takes the largest width and height over all channel minis.
		for (MdaImage sub : srcImages) {
			luts[i] = sub.getLut();
			ImageData fxMini = sub.getDataMini();
			width = Math.max(width, fxMini.getWidth());
			height = Math.max(height, fxMini.getHeight());
			minis[i] = fxMini;
			i++;
		}
		WritableImage res = new WritableImage(width, height);
		PixelWriter writer = res.getPixelWriter();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double r = 0;
				double g = 0;
				double b = 0;
				i = 0;
				for (ImageData mini : minis) {
					int intValue = mini.getIntValue(x, y);
					// Shifting down to 8 bits gives an index into the lut; for example, a 12-bit
					// value of 4095 >> 4 is 255.
					intValue = intValue >> (mini.getBitDepth() - 8);
					int rgb = luts[i].getLut()[intValue];
					// Each channel's lut colour is scaled by its effective colour (0 to 1) and the
					// brightest per component wins; for example, red 200 with a colour red of 0.5
					// adds 100.
					Color color = colorRatios[i].getEffColor();
					r = Math.max(r, Utilities.getRed(rgb) * color.getRed());
					g = Math.max(g, Utilities.getGreen(rgb) * color.getGreen());
					b = Math.max(b, Utilities.getBlue(rgb) * color.getBlue());
					i++;
				}
				int argb = Utilities.getARGB((int) r, (int) g, (int) b);
				writer.setArgb(x, y, argb);
			}
		}
		return res;
	}

	protected ScaleAndLut[] getSubLut() {
		ScaleAndLut[] luts = new ScaleAndLut[colorRatios.length];
		for (int i = 0; i < colorRatios.length; i++) {
			// Every channel shares this image's contrast and threshold range. Its table comes from
			// the effective colour, so an unused channel gets a black table.
			double constrastMin = getLut().getConstrastMin();
			double constrastMax = getLut().getConstrastMax();
			double thresholdMin = getLut().getThresholdMin();
			double thresholdMax = getLut().getThresholdMax();
			int[] lut = ScaleAndLut.generateLut(colorRatios[i].getEffColor());
			luts[i] = new ScaleAndLut(constrastMin, constrastMax, thresholdMin, thresholdMax, lut);
		}
		return luts;
	}

	@Override
	public ImageData getData() {
		// A null srcImages gives empty arrays rather than an exception.
		int length = srcImages == null ? 0 : srcImages.length;
		ScaleAndLut[] luts = new ScaleAndLut[length];
		ImageData[] datas = new ImageData[length];
		for (int i = 0; i < length; i++) {
			datas[i] = srcImages[i].getData();
			luts[i] = srcImages[i].getLut();
		}
		return new MultiChannelImageData(datas, colorRatios, luts);
	}

	@Override
	public ImageData getData(RoiData roi) {
		int length = srcImages == null ? 0 : srcImages.length;
		ScaleAndLut[] luts = new ScaleAndLut[length];
		ImageData[] datas = new ImageData[length];
		for (int i = 0; i < length; i++) {
			datas[i] = srcImages[i].getData(roi);
			luts[i] = srcImages[i].getLut();
		}
		return new MultiChannelImageData(datas, colorRatios, luts);
	}

	@Override
	public int hashCode() {
		// Identity and hash depend only on the source images, not on colours, tags or data.
		return Arrays.hashCode(srcImages);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof MultiChannelImageImpl)
			return Arrays.equals(srcImages, ((MultiChannelImageImpl) obj).srcImages);
		else
			return false;
	}

	@Override
	public MdaImage clone() {
		// The copy receives this instance's srcImages and colorRatios arrays and its current data.
		MultiChannelImageImpl res = new MultiChannelImageImpl(this.srcImages, this.colorRatios, this.width, this.height,
				this.pixelSize, this.bitDepth, this.imageIndex);
		res.setNum(this.getNum());
		res.setSequenceNum(this.getSequenceNum());
		res.setData(this.data);
		JSONObject locTags = this.getTags();
		if (locTags != null) {
			try {
				// Tags are copied by writing them as compact JSON text and parsing it again, so
				// the copy's tags are a separate object; a failure is printed and the copy keeps
				// no tags.
				res.setTags(new JSONObject(locTags.toString(0)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (imageIndex != null) {
			res.imageIndex = imageIndex.clone();
		}
		return res;
	}
}
