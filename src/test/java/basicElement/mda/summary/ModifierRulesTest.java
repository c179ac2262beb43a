/*
 * Checks that BackgroundStabilisationModifier measures an image's shift from its reference for
 * every StabilisationAlgoType, with both a first image and a custom image as the reference. It
 * also checks when ChangePredicate fires, its JSON round trip, and how the modifier inserts
 * stabilisation images into a status list. view() draws the same spot scene through windows at
 * different corners, so two views differ only by a known translation in pixels.
 */
package basicElement.mda.summary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.summary.AcquisitionModifier.ChangePredicate;
import basicElement.roi.PointDouble;

import com.inscoper.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ModifierRulesTest {

	/** A scene of random spots seen through a w x h window whose corner is at (x0, y0). */
	static MdaImage view(int x0, int y0, int w, int h) {
		short[] pixels = new short[w * h];
		// Seed 7 is used on every call, so every view draws the same 60 spots at the same scene
		// positions.
		Random random = new Random(7);
		for (int k = 0; k < 60; k++) {
			int sx = random.nextInt(200);
			int sy = random.nextInt(200);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					// Window pixel (x, y) shows scene point (x + x0, y + y0). Each spot adds a
					// Gaussian of peak 1000 around its centre (sx, sy).
					double d2 = Math.pow(x + x0 - sx, 2) + Math.pow(y + y0 - sy, 2);
					pixels[y * w + x] += (short) (1000 * Math.exp(-d2 / 8));
				}
		}
		MdaImage image = new MdaImageImpl(new GrayImageData(pixels, w, h, 16));
		// At 0.5 µm per pixel, a pixel shift becomes a physical offset.
		MMTags.setPixelSizeUm(image.getTags(), 0.5);
		return image;
	}

	@Test
	void offsetIsTheShiftOfTheImageFromTheReferenceInStageUnits() throws Exception {
		for (StabilisationAlgoType algo : StabilisationAlgoType.values()) {
			BackgroundStabilisationModifier modifier = new BackgroundStabilisationModifier(List.of(), null, null, algo, 5, 0.3);
			// the first image becomes the reference
			PointDouble first = modifier.getOffset(view(40, 50, 100, 90));
			assertEquals(0, first.getX());
			assertEquals(0, first.getY());
			// The window moved by (+13, -7) pixels from the reference.
			PointDouble offset = modifier.getOffset(view(53, 43, 100, 90));
			// 13 pixels × 0.5 µm = 6.5 µm, expected as 6500: 1000 units per µm.
			assertEquals(13 * 500, offset.getX(), 1e-9, algo.name());
			assertEquals(-7 * 500, offset.getY(), 1e-9, algo.name());
		}
		// a custom reference is kept; the calibration turns image axes into stage axes (x/y swapped)
		BackgroundStabilisationModifier custom = new BackgroundStabilisationModifier(List.of(), null, view(40, 50, 100, 90),
			StabilisationAlgoType.PHASE_CORRELATION, 5, 0.3);
		assertTrue(custom.isCustomImgAsReference());
		MdaImage moved = view(45, 50, 100, 90);
		// With this calibration the image x axis maps to the stage y axis, so a 5-pixel move in x
		// is expected as (0, 5 × 500).
		MMTags.setMosaicCalibration(moved.getTags(), new MosaicCalibration(0, true, 1));
		PointDouble offset = custom.getOffset(moved);
		assertEquals(0, offset.getX(), 1e-9);
		assertEquals(5 * 500, offset.getY(), 1e-9);
	}

	@Test
	void predicatesFireWhenTheirIndexChangesToAMultipleOfTheFrequency() throws Exception {
		ChangePredicate everyTwoTimes = new ChangePredicate(IndexType.time, 2);
		// With no previous image the predicate fires, even at time 5, which is not a multiple of
		// 2.
		assertTrue(everyTwoTimes.test(null, new ImageIndex(0, 5, 0, 0)));
		assertTrue(everyTwoTimes.test(new ImageIndex(0, 1, 0, 0), new ImageIndex(0, 2, 0, 0)));
		// The time index changed from 2 to 3, but 3 is not a multiple of 2.
		assertFalse(everyTwoTimes.test(new ImageIndex(0, 2, 0, 0), new ImageIndex(0, 3, 0, 0)));
		// Only the channel changed, so a time predicate does not fire.
		assertFalse(everyTwoTimes.test(new ImageIndex(0, 2, 0, 0), new ImageIndex(1, 2, 0, 0)));

		// the predicate survives an in-memory JSON round trip
		ChangePredicate copy = new ChangePredicate(everyTwoTimes.toJson());
		assertEquals(IndexType.time, copy.getType());
		assertEquals(2, copy.getFrequency());

		// a modifier adds its image before the first image of every second time point, once
		BackgroundStabilisationModifier modifier = new BackgroundStabilisationModifier(List.of(copy), null, null,
			StabilisationAlgoType.PHASE_CORRELATION, 1, 0);
		List<SimpleImageParameters> res = new ArrayList<>();
		List<Integer> stabilisedTimes = new ArrayList<>();
		// For 5 time points × 2 channels, generateStatus sees the list built so far and the next
		// image. Only the first channel of a time point changes the time index, so images go in
		// before time 0 (no previous image), 2 and 4.
		for (int t = 0; t < 5; t++)
			for (int c = 0; c < 2; c++) {
				SimpleImageParameters next = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(c, t, 0, 0), 0, new Status());
				int before = res.size();
				modifier.generateStatus(res, next);
				if (res.size() > before) {
					assertEquals(ImageType.BACKGROUND_STABILIZATION, res.get(before).getImageType());
					stabilisedTimes.add(t);
				}
				res.add(next);
			}
		assertEquals(List.of(0, 2, 4), stabilisedTimes);
	}
}
