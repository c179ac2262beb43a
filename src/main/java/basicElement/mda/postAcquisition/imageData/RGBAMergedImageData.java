package basicElement.mda.postAcquisition.imageData;

import java.awt.image.BufferedImage;

/**
 * 8-bit RGBA pixels, interleaved R, G, B, A (4 bytes per pixel). Also built from one byte[] per
 * channel or from ints packed as 0xAARRGGBB.
 */
public class RGBAMergedImageData extends ImageData {
	private final byte[] pixels;

	public RGBAMergedImageData(Object pixels, int width, int height, int bitDepth) {
		super(width, height, bitDepth);
		if (pixels instanceof byte[] b) {
			this.pixels = b;
		} else if (pixels instanceof byte[][] planes) {
			this.pixels = new byte[width * height * 4];
			for (int c = 0; c < planes.length && c < 4; c++) {
				for (int i = 0; i < width * height; i++) {
					this.pixels[4 * i + c] = planes[c][i];
				}
			}
		} else if (pixels instanceof int[] packed) {
			this.pixels = convertIntRgbToByteRgb(packed);
		} else {
			throw new IllegalArgumentException("RGBA pixels must be byte[], byte[][] or int[]");
		}
	}

	/**
	 * 0xAARRGGBB ints to interleaved R, G, B, A bytes.
	 */
	public static byte[] convertIntRgbToByteRgb(int[] pixels) {
		byte[] res = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			res[4 * i] = (byte) (p >> 16);
			res[4 * i + 1] = (byte) (p >> 8);
			res[4 * i + 2] = (byte) p;
			res[4 * i + 3] = (byte) (p >> 24);
		}
		return res;
	}

	@Override
	public Object getPixels() {
		return pixels;
	}

	@Override
	public int getPixelSize() {
		return 4;
	}

	@Override
	public int getChannelNumber() {
		return 3;
	}

	@Override
	public int getChannelIntValue(int chan, int x, int y) {
		return pixels[4 * (y * width + x) + chan] & 0xff;
	}

	@Override
	public BufferedImage toBufferedImage() {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++) {
			argb[i] = (pixels[4 * i + 3] & 0xff) << 24 | (pixels[4 * i] & 0xff) << 16 | (pixels[4 * i + 1] & 0xff) << 8
					| (pixels[4 * i + 2] & 0xff);
		}
		image.setRGB(0, 0, width, height, argb, 0, width);
		return image;
	}
}
