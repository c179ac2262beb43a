package basicElement.imageFlipper;

import basicElement.io.MMTags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flip or rotation that moves whole pixels: each pixel of the result is read at
 * {@link #sourceIndex} of the source, whatever the pixel layout. The size in the metadata follows
 * {@link #adjustWidth} and {@link #adjustHeight}.
 */
abstract class PixelMapFlipper extends ImageFlipper {

	/**
	 * Index in a width by height source of the pixel placed at (x, y) of the result.
	 */
	protected abstract int sourceIndex(int x, int y, int width, int height);

	private int[] map(int width, int height) {
		int resWidth = adjustWidth(width, height);
		int resHeight = adjustHeight(width, height);
		int[] map = new int[resWidth * resHeight];
		for (int y = 0; y < resHeight; y++) {
			for (int x = 0; x < resWidth; x++) {
				map[y * resWidth + x] = sourceIndex(x, y, width, height);
			}
		}
		return map;
	}

	@Override
	protected byte[] from8BitsGray(byte[] pixels, int width, int height) {
		int[] map = map(width, height);
		byte[] res = new byte[map.length];
		for (int i = 0; i < map.length; i++) {
			res[i] = pixels[map[i]];
		}
		return res;
	}

	@Override
	protected short[] from16BitsGray(short[] pixels, int width, int height) {
		int[] map = map(width, height);
		short[] res = new short[map.length];
		for (int i = 0; i < map.length; i++) {
			res[i] = pixels[map[i]];
		}
		return res;
	}

	@Override
	protected byte[] from8BitsRGB(byte[] pixels, int width, int height) {
		int[] map = map(width, height);
		byte[] res = new byte[pixels.length];
		for (int i = 0; i < map.length; i++) {
			System.arraycopy(pixels, 4 * map[i], res, 4 * i, 4);
		}
		return res;
	}

	@Override
	protected short[] from16BitsRGB(short[] pixels, int width, int height) {
		int[] map = map(width, height);
		short[] res = new short[pixels.length];
		for (int i = 0; i < map.length; i++) {
			System.arraycopy(pixels, 4 * map[i], res, 4 * i, 4);
		}
		return res;
	}

	@Override
	protected void adjustMetadata(JSONObject metadata) throws JSONException {
		int width = MMTags.getWidth(metadata);
		int height = MMTags.getHeight(metadata);
		MMTags.setWidth(metadata, adjustWidth(width, height));
		MMTags.setHeight(metadata, adjustHeight(width, height));
	}
}
