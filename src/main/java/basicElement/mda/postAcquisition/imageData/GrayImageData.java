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
		return pixels8 != null ? pixels8[i] & 0xff : pixels16[i] & 0xffff;
	}

	@Override
	public BufferedImage toBufferedImage() {
		BufferedImage image;
		if (pixels8 != null) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			image.getRaster().setDataElements(0, 0, width, height, pixels8);
		} else {
			image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
			image.getRaster().setDataElements(0, 0, width, height, pixels16);
		}
		return image;
	}
}
