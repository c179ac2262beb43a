package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;

import java.awt.image.BufferedImage;

import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

/**
 * Pixel buffer of one image. Gray data has one channel; RGBA data has three shown channels (red,
 * green, blue) and an alpha that is not shown.
 */
public abstract class ImageData {
	protected final int width;
	protected final int height;
	protected final int bitDepth;

	protected ImageData(int width, int height, int bitDepth) {
		this.width = width;
		this.height = height;
		this.bitDepth = bitDepth;
	}

	/**
	 * Wraps a camera pixel array. pixelSize 1 and 2 are gray byte[] and short[]; 4 and 8 are RGBA
	 * (see {@link RGBAMergedImageData} and {@link RGBA64MergedImageData}).
	 */
	public static ImageData create(Object pixels, int width, int height, int pixelSize, int bitDepth) {
		return switch (pixelSize) {
		case 1, 2 -> new GrayImageData(pixels, width, height, bitDepth);
		case 4 -> new RGBAMergedImageData(pixels, width, height, bitDepth);
		case 8 -> new RGBA64MergedImageData(pixels, width, height, bitDepth);
		default -> throw new IllegalArgumentException("No image data with " + pixelSize + " bytes per pixel");
		};
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBitDepth() {
		return bitDepth;
	}

	public abstract int getPixelSize();

	public abstract int getChannelNumber();

	public abstract int getChannelIntValue(int chan, int x, int y);

	/** Writable data (gray, tiled) override this; the others are read-only. */
	public void setChannelIntValue(int chan, int x, int y, int value) {
		throw new UnsupportedOperationException("Read-only image data");
	}

	/** The size of the whole data, of which this may show a part. */
	public int getFullWidth() {
		return width;
	}

	public int getFullHeight() {
		return height;
	}

	/** Bytes per pixel when the data is written to disk. */
	public int getPixelSizeOnDisk() {
		return getPixelSize();
	}

	/**
	 * The gray value, or the mean of the shown channels.
	 */
	public int getIntValue(int x, int y) {
		int sum = 0;
		for (int c = 0; c < getChannelNumber(); c++) {
			sum += getChannelIntValue(c, x, y);
		}
		return sum / getChannelNumber();
	}

	/**
	 * Gray values go through the LUT; each shown channel of a colour image is scaled into its own
	 * colour component.
	 */
	public Image getFXImage(ScaleAndLut lut) {
		int[] argb = new int[width * height];
		int chanNb = getChannelNumber();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int color;
				if (chanNb == 1) {
					color = lut.toArgb(getChannelIntValue(0, x, y), bitDepth);
				} else {
					color = 0xff000000;
					for (int c = 0; c < 3; c++) {
						color |= lut.scale(getChannelIntValue(c, x, y), bitDepth) << (16 - 8 * c);
					}
				}
				argb[y * width + x] = color;
			}
		}
		WritableImage image = new WritableImage(width, height);
		image.getPixelWriter().setPixels(0, 0, width, height, PixelFormat.getIntArgbInstance(), argb, 0, width);
		return image;
	}

	/** The pixel array, laid out as for {@link #create}. */
	public abstract Object getPixels();

	/** The value of every pixel (see getIntValue), row by row. */
	public int[] getIntValues() {
		int[] values = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				values[y * width + x] = getIntValue(x, y);
			}
		}
		return values;
	}

	/**
	 * The pixels at full depth, for writing to a file.
	 */
	public abstract BufferedImage toBufferedImage();
}
