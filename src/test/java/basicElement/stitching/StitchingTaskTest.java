/*
 * Checks StitchingTask: the offset search between two overlapping tiles, the blending of constant
 * tiles placed at given offsets, and the three StitchingErrorProcess ways to place a tile that
 * matches nothing. It also checks that a tile with no data makes the stitch throw without hanging
 * or leaving the target mosaic locked. piece() cuts 64 × 64 windows from a 300 × 300 random scene
 * rebuilt from its seed. Pieces with the same seed therefore overlap exactly at a known shift, and
 * pieces with different seeds do not. merge() and offsets() build the mosaics that the assertions
 * inspect.
 */
package basicElement.stitching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.dataProcessor.StitchMosaicProcessor;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.roi.PointInt;
import basicElement.stitching.StitchingTask.TileIndexAndGlobalOffset;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** Offset search, blending and bad pairs of the stitching. */
class StitchingTaskTest {
	private static final int SIZE = 64;

	/** A SIZE x SIZE piece of a random scene (seed) at (x, y). */
	private static MdaImageImpl piece(long seed, int x, int y) {
		Random random = new Random(seed);
		// The scene is rebuilt from the seed on every call. Values below 4000 fit the 12-bit depth
		// given to the image data.
		int[] scene = new int[300 * 300];
		for (int i = 0; i < scene.length; i++)
			scene[i] = random.nextInt(4000);
		// (x, y) must stay within 300 - 64 so that the window lies inside the scene.
		int[] values = new int[SIZE * SIZE];
		for (int j = 0; j < SIZE; j++)
			for (int i = 0; i < SIZE; i++)
				values[j * SIZE + i] = scene[(y + j) * 300 + x + i];
		return new MdaImageImpl(GrayImageData.of(values, SIZE, SIZE, 2, 12));
	}

	/** Tiles of constant values, tile (x, y) at grid place (x, y), overlapping by 16. */
	private static MosaicAlignedImage mosaic(int xNb, int yNb) {
		MosaicAlignedImage mosaic = new MosaicAlignedImage(SIZE, SIZE, 2, 12, new ImageIndex());
		mosaic.init(SIZE, SIZE, xNb, yNb, 16, 16);
		return mosaic;
	}

	private static MdaImageImpl constant(int w, int h, int value) {
		int[] values = new int[w * h];
		Arrays.fill(values, value);
		return new MdaImageImpl(GrayImageData.of(values, w, h, 2, 12));
	}

	@Test
	void findsAKnownShift() {
		MosaicAlignedImage mosaic = mosaic(2, 1);
		mosaic.setTile(piece(1, 10, 10), 0, 0);
		// The second tile is cut 45 right and 3 down from the first, so the search must find (45,
		// 3). The tile grid itself would place it at 64 - 16 = 48. Its identical overlap makes the
		// correlation close to 1.
		mosaic.setTile(piece(1, 10 + 45, 10 + 3), 1, 0);
		ImageToStitchMosaicRef pair = mosaic.getImageToStitch().get(0);
		assertEquals(new PointInt(45, 3), pair.getRelativeOffset());
		assertTrue(pair.getCorrelation() > 0.99);
	}

	/** The merged image of 10 x 10 tiles of constant values, at the offsets. */
	private static ImageData merge(Map<PointInt, Integer> values, Map<PointInt, PointInt> offsets) {
		MosaicAlignedImage src = mosaic(2, 2);
		// The grid is reinitialised for 10 × 10 tiles overlapping by 4, in place of the 64-pixel
		// setup done by mosaic().
		src.init(10, 10, 2, 2, 4, 4);
		List<TileIndexAndGlobalOffset> nodes = new ArrayList<>();
		for (Map.Entry<PointInt, Integer> tile : values.entrySet()) {
			src.setTile(constant(10, 10, tile.getValue()), tile.getKey().x, tile.getKey().y);
			// Every tile key in values must also be a key of offsets, which gives the tile's place
			// in the merged image.
			TileIndexAndGlobalOffset node = new TileIndexAndGlobalOffset(tile.getKey(), 0);
			node.setOffset(offsets.get(tile.getKey()));
			nodes.add(node);
		}
		// createImage builds the target from the source mosaic, and mergeImages then writes the
		// blended tiles into it.
		MosaicAlignedImage target = (MosaicAlignedImage) StitchingTask.createImage(src);
		StitchingTask.mergeImages(src, target, nodes, null, null);
		return target.getData();
	}

	@Test
	void blendsTwoTilesLinearlyAndThreeByDistanceToTheirEdges() {
		ImageData two = merge(Map.of(new PointInt(0, 0), 100, new PointInt(1, 0), 200), Map.of(new PointInt(0, 0), new PointInt(0, 0), new PointInt(1, 0), new PointInt(6, 0)));
		assertEquals(16, two.getWidth());
		// Tile 0 covers x 0..9 and tile 1 covers x 6..15, so the width is 16. Across the overlap,
		// tile 1's weight rises as (x - 6) / 4: 0 at x = 6, 0.5 at x = 8 (150), 0.75 at x = 9
		// (175). Past x = 9 only tile 1 is left (200).
		assertEquals(List.of(100, 100, 150, 175, 200), List.of(two.getIntValue(5, 3), two.getIntValue(6, 3), two.getIntValue(8, 3), two.getIntValue(9, 3), two.getIntValue(10, 3)));

		ImageData three = merge(Map.of(new PointInt(0, 0), 100, new PointInt(1, 0), 200, new PointInt(0, 1), 400), Map.of(new PointInt(0, 0), new PointInt(0, 0), new PointInt(1, 0), new PointInt(6, 0), new PointInt(0, 1), new PointInt(0, 6)));
		// at (7, 8) the distances to the edges are 2, 1 and 2
		assertEquals((2 * 100 + 200 + 2 * 400) / 5, three.getIntValue(7, 8));
	}

	/** The offsets of three tiles in a row, the third unrelated to the others. */
	private static Set<PointInt> offsets(StitchingErrorProcess process) {
		MosaicAlignedImage mosaic = mosaic(3, 1);
		// Tiles 0 and 1 come from seed 2, shifted by (46, 1). Tile 2 comes from seed 3, so it
		// matches nothing, although it is cut 46 further on.
		mosaic.setTile(piece(2, 0, 0), 0, 0);
		mosaic.setTile(piece(2, 46, 1), 1, 0);
		mosaic.setTile(piece(3, 92, 2), 2, 0);
		Set<PointInt> res = new HashSet<>();
		for (TileIndexAndGlobalOffset node : StitchingTask.computeGlobalOffset(mosaic, 0.5, process, null, null))
			res.add(new PointInt(node.getOffsetX(), node.getOffsetY()));
		return res;
	}

	@Test
	void aTileWithoutDataFailsTheStitchWithoutHangingItOrKeepingTheMosaicLocked() throws Exception {
		MosaicAlignedImage mosaic = mosaic(2, 1);
		mosaic.setTile(piece(1, 10, 10), 0, 0);
		MdaImageImpl unloaded = piece(1, 55, 13);
		// The second tile keeps its place in the grid but has no pixel data.
		unloaded.setData(null);
		mosaic.setTile(unloaded, 1, 0);
		// 25 % matches the 16-pixel overlap of 64-pixel tiles.
		mosaic.getTags().put("Tiling Overlap X (%)", 25);
		// The executor starts each task on a new thread. The preemptive timeout fails the test if
		// the search blocks for more than 10 seconds instead of throwing.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(NullPointerException.class,
				() -> StitchingTask.computeGlobalOffset(mosaic, 0.5, StitchingErrorProcess.KEEP, r -> new Thread(r).start(), null)));

		StitchMosaicProcessor processor = new StitchMosaicProcessor(0.5, 0, 0, StitchingErrorProcess.KEEP);
		MosaicImage target = (MosaicImage) processor.createImage(null, mosaic, mosaic.getImageIndex(), null, false);
		assertThrows(NullPointerException.class, () -> processor.processImage(null, mosaic, null, List.of(target), true, Runnable::run, null));
		// tryLock is asked from another thread, so it succeeds only if no thread still holds the
		// target's lock after the failed run.
		assertTrue(CompletableFuture.supplyAsync(() -> target.getLock().tryLock()).get());
	}

	@Test
	void badPairsAreInterpolatedKeptAtTheirNominalPlaceOrHidden() {
		// INTERPOLATE continues the found step (46, 1) to place the third tile at (92, 2). KEEP
		// leaves it at its grid place 2 × (64 - 16) = 96. HIDE drops it.
		assertEquals(Set.of(new PointInt(0, 0), new PointInt(46, 1), new PointInt(92, 2)), offsets(StitchingErrorProcess.INTERPOLATE));
		assertEquals(Set.of(new PointInt(0, 0), new PointInt(46, 1), new PointInt(96, 0)), offsets(StitchingErrorProcess.KEEP));
		assertEquals(Set.of(new PointInt(0, 0), new PointInt(46, 1)), offsets(StitchingErrorProcess.HIDE));
	}
}
