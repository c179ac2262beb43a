package basicElement.mda.postAcquisition.imageData;

/**
 * 16-bit RGBA pixels, interleaved R, G, B, A (4 shorts per pixel). Also built from one short[] per
 * channel or from longs packed as 0xAAAARRRRGGGGBBBB.
 */
public class RGBA64MergedImageData extends RGBAMergedImageData {

	public RGBA64MergedImageData(Object pixels, int width, int height, int bitDepth) {
		super(pixels, width, height, bitDepth);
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
}
