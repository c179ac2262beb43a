/*
 * Base for pixel transforms applied to tagged images. apply reads bytes per pixel, width and
 * height from the metadata and sends the pixel array to the matching conversion. It wraps the
 * result with the metadata and finally lets the subclass adjust that metadata. Planar and packed
 * colour layouts are reduced to the single-array abstract forms, so a subclass implements four
 * pixel methods plus adjustMetadata and getType. getFlipper maps a configured type to a concrete
 * flipper.
 */
package basicElement.imageFlipper;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.RGBA64MergedImageData;
import basicElement.mda.postAcquisition.imageData.RGBAMergedImageData;

import com.inscoper.api.ELogLevel;
import com.inscoper.config.iis.devices.camera.ImageFlipperType;
import com.inscoper.utils.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImageFlipper {
	
	public final TaggedImage apply(TaggedImage image) throws JSONException {
		TaggedImage res = image;
		int pixelSize = MMTags.getBytesPerPixel(image.metadata);
		int width = MMTags.getWidth(image.metadata);
		int height = MMTags.getHeight(image.metadata);
		
		// Bytes per pixel selects the layout: 1 is 8-bit gray, 2 is 16-bit gray, 4 is 8-bit RGB
		// and 8 is 16-bit RGB; the gray casts throw ClassCastException if the array has another
		// type.
		switch (pixelSize) {
		case 1 -> res = new TaggedImage(from8BitsGray((byte[])image.pixels, width, height), image.metadata);
		case 2 -> res = new TaggedImage(from16BitsGray((short[])image.pixels, width, height), image.metadata);
		case 4 -> {
			// For colour pixels the array may be interleaved, split into one array per plane, or
			// packed into one word per pixel; any other array type leaves res as the unchanged
			// input.
			if(image.pixels instanceof byte[] byte1d) res = new TaggedImage(from8BitsRGB(byte1d, width, height), image.metadata);
			else if(image.pixels instanceof byte[][] byte2d) res = new TaggedImage(from8BitsRGB(byte2d, width, height), image.metadata);
			else if(image.pixels instanceof int[] int1d) res = new TaggedImage(from8BitsRGB(int1d, width, height), image.metadata);
		}
		case 8 -> {
			if(image.pixels instanceof short[] short1d) res = new TaggedImage(from16BitsRGB(short1d, width, height), image.metadata);
			else if(image.pixels instanceof short[][] short2d) res = new TaggedImage(from16BitsRGB(short2d, width, height), image.metadata);
			else if(image.pixels instanceof long[] long1d) res = new TaggedImage(from16BitsRGB(long1d, width, height), image.metadata);
		}
		default -> {
			Logger.log(ELogLevel.LOG_ERROR, "Dont' know how to handle images with "+pixelSize+" byte pixels.");
			// This case only logs and prints a trace, so res is still the input image when
			// adjustMetadata runs below.
			new Exception("Dont' know how to handle images with "+pixelSize+" byte pixels.").printStackTrace();
		}
		}

		this.adjustMetadata(res.metadata);
		return res;
	}
	
	protected abstract byte[] from8BitsGray(byte[] pixels, int width, int height);
	protected abstract short[] from16BitsGray(short[] pixels, int width, int height);

	protected abstract byte[] from8BitsRGB(byte[] pixels, int width, int height);
	protected byte[][] from8BitsRGB(byte[][] pix, int width, int height){
		byte[][] res = new byte[pix.length][];
		// Each plane holds one channel of width×height samples, so it is flipped exactly like a
		// gray image and the plane count is kept.
		for(int i = 0 ; i < res.length ; i++) res[i] = this.from8BitsGray(pix[i], width, height);
		return res;
	}
	protected Object from8BitsRGB(int[] pixels, int width, int height){
		// Packed ints are first split into bytes, then handled by the interleaved overload.
		return this.from8BitsRGB(RGBAMergedImageData.convertIntRgbToByteRgb(pixels), width, height);
	}

	protected abstract short[] from16BitsRGB(short[] pixels, int width, int height);
	protected short[][] from16BitsRGB(short[][] pix, int width, int height){
		short[][] res = new short[pix.length][];
		for(int i = 0 ; i < res.length ; i++) res[i] = this.from16BitsGray(pix[i], width, height);
		return res;
	}
	protected Object from16BitsRGB(long[] pixels, int width, int height){
		return this.from16BitsRGB(RGBA64MergedImageData.convertLongRgbToShortRgb(pixels), width, height);
	}
	
	protected abstract void adjustMetadata(JSONObject metadata) throws JSONException;
	
	public abstract ImageFlipperType getType();
	
	public void adjustCrop(ImageCrop crop) {}
	
	public int adjustWidth(int imageWidth, int imageHeight) {
		return imageWidth;
	}
	
	public int adjustHeight(int imageWidth, int imageHeight) {
		return imageHeight;
	}
	
	public static ImageFlipper getFlipper(ImageFlipperType type) {
		// A null type throws NullPointerException from the switch; any type without a case here
		// yields NoFlip.
		switch (type) {
		case MIRROR_X -> {
			return new MirrorX();
		}
		case MIRROR_Y -> {
			return new MirrorY();
		}
		case ROTATION_180 -> {
			return new Rotation180();
		}
		case ROTATION_90CLOCK -> {
			return new Rotation90();
		}
		case ROTATION_90TRIGO -> {
			return new Rotation270();
		}
		default -> {
			return new NoFlip();
		}
		}
	}
}
