package basicElement.mda.postAcquisition.imageData;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * 16-bit RGBA pixels, interleaved R, G, B, A (4 shorts per pixel). Also built from one short[] per
 * channel or from longs packed as 0xAAAARRRRGGGGBBBB.
 */
public class RGBA64MergedImageData extends ImageData {
	private final short[] pixels;

	public RGBA64MergedImageData(Object pixels, int width, int height, int bitDepth) {
		super(width, height, bitDepth);
		if (pixels instanceof short[] s) {
			this.pixels = s;
		} else if (pixels instanceof short[][] planes) {
			this.pixels = new short[width * height * 4];
			for (int c = 0; c < planes.length && c < 4; c++) {
				for (int i = 0; i < width * height; i++) {
					this.pixels[4 * i + c] = planes[c][i];
				}
			}
		} else if (pixels instanceof long[] packed) {
			this.pixels = convertLongRgbToShortRgb(packed);
		} else {
			throw new IllegalArgumentException("RGBA64 pixels must be short[], short[][] or long[]");
		}
	}

	/**
	 * 0xAAAARRRRGGGGBBBB longs to interleaved R, G, B, A shorts.
	 */
	public static short[] convertLongRgbToShortRgb(long[] pixels) {
		short[] res = new short[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			long p = pixels[i];
			res[4 * i] = (short) (p >> 32);
			res[4 * i + 1] = (short) (p >> 16);
			res[4 * i + 2] = (short) p;
			res[4 * i + 3] = (short) (p >> 48);
		}
		return res;
	}

	@Override
	public Object getPixels() {
		return pixels;
	}

	@Override
	public int getPixelSize() {
		return 8;
	}

	@Override
	public int getChannelNumber() {
		return 3;
	}

	@Override
	public int getChannelIntValue(int chan, int x, int y) {
		return pixels[4 * (y * width + x) + chan] & 0xffff;
	}

	@Override
	public BufferedImage toBufferedImage() {
		ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_USHORT);
		WritableRaster raster = Raster.createInterleavedRaster(new DataBufferUShort(pixels, pixels.length), width,
				height, width * 4, 4, new int[] { 0, 1, 2, 3 }, null);
		return new BufferedImage(model, raster, false, null);
	}
}
