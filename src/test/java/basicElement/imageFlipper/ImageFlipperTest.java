/*
 * For each flip or rotation kind, builds the same 3x2 picture in every pixel layout the flipper
 * takes: 8- and 16-bit gray, interleaved RGBA, channel planes, and packed int and long pixels. It
 * runs the flipper on each and checks that every output pixel holds the source pixel EXPECTED
 * names for that place. Every source pixel carries a distinct value, so any pixel moved to the
 * wrong place fails the comparison. The width and height tags must swap only for quarter turns.
 */
package basicElement.imageFlipper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.RGBA64MergedImageData;
import basicElement.mda.postAcquisition.imageData.RGBAMergedImageData;

import com.inscoper.config.iis.devices.camera.ImageFlipperType;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Pixel mapping of each flip or rotation, for every pixel layout, and the size written in the metadata. */
class ImageFlipperTest {
	// Source 3x2, pixels numbered row by row: 0 1 2 / 3 4 5. Expected: the source pixel at each place of the result.
	private static final Map<ImageFlipperType, int[]> EXPECTED = Map.of(
			ImageFlipperType.NO_FLIP, new int[] { 0, 1, 2, 3, 4, 5 },
			ImageFlipperType.MIRROR_X, new int[] { 2, 1, 0, 5, 4, 3 },
			ImageFlipperType.MIRROR_Y, new int[] { 3, 4, 5, 0, 1, 2 },
			ImageFlipperType.ROTATION_180, new int[] { 5, 4, 3, 2, 1, 0 },
			ImageFlipperType.ROTATION_90CLOCK, new int[] { 3, 0, 4, 1, 5, 2 },
			ImageFlipperType.ROTATION_90TRIGO, new int[] { 2, 5, 1, 4, 0, 3 });

	/**
	 * The tags always say 3 wide and 2 high. The pixel-type tag (4, 8) serves for the byte[],
	 * byte[][] and int[] sources alike, so the Java array type is all that tells those cases
	 * apart.
	 */
	private static TaggedImage image(Object pixels, int bytesPerPixel, int bitDepth) {
		JSONObject tags = new JSONObject();
		MMTags.setWidth(tags, 3);
		MMTags.setHeight(tags, 2);
		MMTags.setPixelType(tags, bytesPerPixel, bitDepth);
		return new TaggedImage(pixels, tags);
	}

	@Test
	void eachKindMovesPixelsOfEveryLayoutAndFixesSize() {
		for (Map.Entry<ImageFlipperType, int[]> entry : EXPECTED.entrySet()) {
			ImageFlipper flipper = ImageFlipper.getFlipper(entry.getKey());
			int[] map = entry.getValue();
			// A quarter turn turns the 3x2 source into a 2x3 result, which the size asserts below
			// expect.
			boolean quarter = entry.getKey() == ImageFlipperType.ROTATION_90CLOCK || entry.getKey() == ImageFlipperType.ROTATION_90TRIGO;

			byte[] gray8 = new byte[6];
			short[] gray16 = new short[6];
			byte[] rgba8 = new byte[24];
			short[] rgba16 = new short[24];
			int[] packed8 = new int[6];
			long[] packed16 = new long[6];
			byte[] expected8 = new byte[6];
			short[] expected16 = new short[6];
			byte[] expectedRgba8 = new byte[24];
			short[] expectedRgba16 = new short[24];
			// Gray values 200+i and 40000+i are beyond the signed byte and short ranges, so the
			// casts store negative numbers, e.g. 200 becomes -56. Each expected value is that of
			// the source pixel map[i]; for ROTATION_90CLOCK, map[0] = 3, so expected8[0] is (byte)
			// 203.
			for (int i = 0; i < 6; i++) {
				gray8[i] = (byte) (200 + i);
				gray16[i] = (short) (40000 + i);
				expected8[i] = (byte) (200 + map[i]);
				expected16[i] = (short) (40000 + map[i]);
				// Multiplying by i+1 up to 6 never carries between bytes, e.g. 0x01020304 * 6 =
				// 0x060C1218, so each channel of each packed pixel stays distinct.
				packed8[i] = 0x01020304 * (i + 1);
				packed16[i] = 0x0001000200030004L * (i + 1);
				for (int c = 0; c < 4; c++) {
					// Channel c of pixel i holds 10i+c (1000i+c at 16 bits), so each value names
					// both its pixel and its channel, and a channel swap is caught as well as a
					// misplaced pixel.
					rgba8[4 * i + c] = (byte) (10 * i + c);
					rgba16[4 * i + c] = (short) (1000 * i + c);
					expectedRgba8[4 * i + c] = (byte) (10 * map[i] + c);
					expectedRgba16[4 * i + c] = (short) (1000 * map[i] + c);
				}
			}

			// The size tags are checked once per kind, on the 8-bit gray result.
			TaggedImage res = flipper.apply(image(gray8, 1, 8));
			assertArrayEquals(expected8, (byte[]) res.pixels);
			assertEquals(quarter ? 2 : 3, MMTags.getWidth(res.metadata));
			assertEquals(quarter ? 3 : 2, MMTags.getHeight(res.metadata));
			assertArrayEquals(expected16, (short[]) flipper.apply(image(gray16, 2, 16)).pixels);
			assertArrayEquals(expectedRgba8, (byte[]) flipper.apply(image(rgba8, 4, 8)).pixels);
			assertArrayEquals(expectedRgba16, (short[]) flipper.apply(image(rgba16, 8, 16)).pixels);
			// Each plane must be moved like a gray image; the second plane is a clone so that the
			// two planes are separate arrays.
			byte[][] planes8 = (byte[][]) flipper.apply(image(new byte[][] { gray8, gray8.clone() }, 4, 8)).pixels;
			assertArrayEquals(new byte[][] { expected8, expected8 }, planes8);
			short[][] planes16 = (short[][]) flipper.apply(image(new short[][] { gray16 }, 8, 16)).pixels;
			assertArrayEquals(new short[][] { expected16 }, planes16);
			// Packed pixels come out as their bytes (shorts), moved whole.
			byte[] fromPacked8 = (byte[]) flipper.apply(image(packed8, 4, 8)).pixels;
			// Packed results are compared with the library's own conversion of the packed source:
			// output pixel i must hold, as a group of four values, the four values of source pixel
			// map[i].
			byte[] bytes8 = RGBAMergedImageData.convertIntRgbToByteRgb(packed8);
			short[] fromPacked16 = (short[]) flipper.apply(image(packed16, 8, 16)).pixels;
			short[] shorts16 = RGBA64MergedImageData.convertLongRgbToShortRgb(packed16);
			for (int i = 0; i < 6; i++) {
				for (int c = 0; c < 4; c++) {
					assertEquals(bytes8[4 * map[i] + c], fromPacked8[4 * i + c]);
					assertEquals(shorts16[4 * map[i] + c], fromPacked16[4 * i + c]);
				}
			}
		}
	}
}
