/*
 * Holds RGBA pixels in one interleaved array, bytes for 8-bit or shorts for 16-bit, whatever shape
 * they were given in. The constructor turns channel planes or packed ints and longs into that
 * array, and each reader then indexes it as 4 values per pixel. toBufferedImage shows 16-bit data
 * through a 16-bit colour model and repacks 8-bit data into ARGB ints.
 */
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
 * RGBA pixels, interleaved R, G, B, A: 4 bytes per pixel, also built from one byte[] per channel
 * or from ints packed as 0xAARRGGBB; or 16-bit, 4 shorts per pixel (see {@link RGBA64MergedImageData}).
 */
public class RGBAMergedImageData extends ImageData {
	private final byte[] pixels8;
	private final short[] pixels16;

	public RGBAMergedImageData(Object pixels, int width, int height, int bitDepth) {
		super(width, height, bitDepth);
		if (pixels instanceof byte[][] planes) {
			byte[] res = new byte[width * height * 4];
			// Up to four planes are read, in R, G, B, A order; a missing plane leaves its
			// component 0, so three planes give alpha 0.
			for (int c = 0; c < planes.length && c < 4; c++) {
				for (int i = 0; i < width * height; i++) {
					res[4 * i + c] = planes[c][i];
				}
			}
			pixels = res;
		} else if (pixels instanceof short[][] planes) {
			short[] res = new short[width * height * 4];
			for (int c = 0; c < planes.length && c < 4; c++) {
				for (int i = 0; i < width * height; i++) {
					res[4 * i + c] = planes[c][i];
				}
			}
			pixels = res;
		} else if (pixels instanceof int[] packed) {
			pixels = convertIntRgbToByteRgb(packed);
		} else if (pixels instanceof long[] packed) {
			pixels = RGBA64MergedImageData.convertLongRgbToShortRgb(packed);
		}
		// Exactly one of the two arrays is set once construction ends; the methods below test
		// pixels8 to pick the branch.
		this.pixels8 = pixels instanceof byte[] b ? b : null;
		this.pixels16 = pixels instanceof short[] s ? s : null;
		if (pixels8 == null && pixels16 == null) {
			throw new IllegalArgumentException("RGBA pixels must be byte[], short[], one of them per channel, int[] or long[]");
		}
	}

	/**
	 * 0xAARRGGBB ints to interleaved R, G, B, A bytes.
	 */
	public static byte[] convertIntRgbToByteRgb(int[] pixels) {
		byte[] res = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Example: 0x80FF2000 gives R 0xFF, G 0x20, B 0x00, A 0x80.
			res[4 * i] = (byte) (p >> 16);
			res[4 * i + 1] = (byte) (p >> 8);
			res[4 * i + 2] = (byte) p;
			res[4 * i + 3] = (byte) (p >> 24);
		}
		return res;
	}

	@Override
	public Object getPixels() {
		return pixels8 != null ? pixels8 : pixels16;
	}

	@Override
	public int getPixelSize() {
		// Bytes per pixel: 4 components of 1 or 2 bytes.
		return pixels8 != null ? 4 : 8;
	}

	@Override
	public int getChannelNumber() {
		// Alpha is stored but not counted as a channel.
		return 3;
	}

	@Override
	public int getChannelIntValue(int chan, int x, int y) {
		// Example: with width 10, channel 2 (blue) of pixel (2, 1) is at 4 * 12 + 2 = 50; the mask
		// reads the value unsigned.
		int i = 4 * (y * width + x) + chan;
		return pixels8 != null ? pixels8[i] & 0xff : pixels16[i] & 0xffff;
	}

	@Override
	public BufferedImage toBufferedImage() {
		if (pixels16 != null) {
			ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false,
					Transparency.TRANSLUCENT, DataBuffer.TYPE_USHORT);
			// Pixel stride 4 and band offsets 0 to 3 map the interleaved shorts to R, G, B, A.
			WritableRaster raster = Raster.createInterleavedRaster(new DataBufferUShort(pixels16, pixels16.length), width,
					height, width * 4, 4, new int[] { 0, 1, 2, 3 }, null);
			return new BufferedImage(model, raster, false, null);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = (pixels8[4 * i + 3] & 0xff) << 24 | (pixels8[4 * i] & 0xff) << 16 | (pixels8[4 * i + 1] & 0xff) << 8
					| (pixels8[4 * i + 2] & 0xff);
		}
		image.setRGB(0, 0, width, height, argb, 0, width);
		return image;
	}
}
