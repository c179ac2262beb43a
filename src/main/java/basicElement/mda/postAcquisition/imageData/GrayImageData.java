/*
 * Stores single-channel pixels in one of two arrays: byte[] for pixel size 1 or short[] for size
 * 2. The runtime type of the array passed in chooses which, the other stays null, and every
 * accessor branches on the one that is set. Values are unsigned: reads mask with 0xff or 0xffff,
 * and writes clamp into 0 to 255 or 0 to 65535.
 */
package basicElement.mda.postAcquisition.imageData;

import java.awt.image.BufferedImage;

/**
 * One channel of 8-bit (byte[]) or 16-bit (short[]) unsigned values, row by row.
 */
public class GrayImageData extends ImageData {
	private final byte[] pixels8;
	private final short[] pixels16;

	public GrayImageData(Object pixels, int width, int height, int bitDepth) {
		super(width, height, bitDepth);
		this.pixels8 = pixels instanceof byte[] b ? b : null;
		this.pixels16 = pixels instanceof short[] s ? s : null;
		if (pixels8 == null && pixels16 == null) {
			throw new IllegalArgumentException("Gray pixels must be byte[] or short[]");
		}
	}

	/**
	 * Gray data of the values, row by row, clamped to the range of the pixel size (1: 8 bits, 2: 16
	 * bits).
	 */
	public static GrayImageData of(int[] values, int width, int height, int pixelSize, int bitDepth) {
		// Any pixel size other than 1 gives short[] storage, so 4 or 8 also become 16-bit. E.g.
		// 70000 is stored as 65535, and -5 as 0.
		int max = pixelSize == 1 ? 0xff : 0xffff;
		byte[] p8 = pixelSize == 1 ? new byte[values.length] : null;
		short[] p16 = pixelSize == 1 ? null : new short[values.length];
		for (int i = 0; i < values.length; i++) {
			int v = Math.max(0, Math.min(max, values[i]));
			if (p8 != null) {
				p8[i] = (byte) v;
			} else {
				p16[i] = (short) v;
			}
		}
		return new GrayImageData(p8 != null ? p8 : p16, width, height, bitDepth);
	}

	@Override
	public Object getPixels() {
		return pixels8 != null ? pixels8 : pixels16;
	}

	@Override
	public int getPixelSize() {
		return pixels8 != null ? 1 : 2;
	}

	@Override
	public int getChannelNumber() {
		return 1;
	}

	@Override
	public int getChannelIntValue(int chan, int x, int y) {
		int i = y * width + x;
		// The mask undoes Java's signed bytes and shorts, so a stored (short) 65535 reads back as
		// 65535, not -1.
		return pixels8 != null ? pixels8[i] & 0xff : pixels16[i] & 0xffff;
	}

	/** The value is clamped to the pixel type. */
	@Override
	public void setChannelIntValue(int chan, int x, int y, int value) {
		int i = y * width + x;
		if (pixels8 != null) {
			pixels8[i] = (byte) Math.max(0, Math.min(0xff, value));
		} else {
			pixels16[i] = (short) Math.max(0, Math.min(0xffff, value));
		}
	}

	@Override
	public BufferedImage toBufferedImage() {
		BufferedImage image;
		if (pixels8 != null) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			// A short[] buffer always becomes TYPE_USHORT_GRAY, whatever bitDepth is, so 12-bit
			// data keeps its raw values in a 16-bit image.
			image.getRaster().setDataElements(0, 0, width, height, pixels8);
		} else {
			image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			image.getRaster().setDataElements(0, 0, width, height, pixels16);
		}
		return image;
	}
}
