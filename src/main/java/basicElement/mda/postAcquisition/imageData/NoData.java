/*
 * Stands in for an image of known size and pixel type that has no data: every read gives 0, and
 * each pixel array or BufferedImage asked for is newly made and blank.
 */
package basicElement.mda.postAcquisition.imageData;

import java.awt.image.BufferedImage;

/**
 * Empty data of a given size: every pixel is 0.
 */
public class NoData extends ImageData {
	private final int pixelSize;
	private final int pixelSizeOnDisk;

	public NoData(int width, int height, int bitDepth, int pixelSize, int pixelSizeOnDisk) {
		super(width, height, bitDepth);
		this.pixelSize = pixelSize;
		this.pixelSizeOnDisk = pixelSizeOnDisk;
	}

	@Override
	public int getPixelSize() {
		return pixelSize;
	}

	@Override
	public int getPixelSizeOnDisk() {
		return pixelSizeOnDisk;
	}

	@Override
	public int getChannelNumber() {
		return 1;
	}

	@Override
	public int getChannelIntValue(int chan, int x, int y) {
		return 0;
	}

	@Override
	public Object getPixels() {
		// A new zeroed array is made on each call: byte[] for 1-byte pixels, short[] for any other
		// size.
		return pixelSize == 1 ? new byte[width * height] : new short[width * height];
	}

	@Override
	public BufferedImage toBufferedImage() {
		// The size is at least 1x1, since BufferedImage rejects a zero width or height.
		return new BufferedImage(Math.max(1, width), Math.max(1, height), pixelSize == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_USHORT_GRAY);
	}
}
