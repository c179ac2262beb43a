/*
 * Runs channel and tiling processors through ProcessingRun.apply on collections built in code. Two
 * one-row channels are merged into a colour composite, recoloured, split again, and divided pixel
 * by pixel. The simulated camera snaps tiles at stage places moved off their nominal spots by
 * SHIFTS. Simple tiling places these tiles at their nominal offsets, stitching moves them to where
 * they really are, and undoing hands back the original tiles. The ratio and tiling tests first
 * assert that FeaturesManager reports their feature unavailable, and the processors still run when
 * called directly.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import static basicElement.mda.postAcquisition.dataProcessor.ProcessorsTest.image;
import static basicElement.mda.postAcquisition.dataProcessor.ProcessorsTest.pixels;
import static main.application.TestProgram.controller;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.mosaic.ImageAndOffset;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelTimeFilterType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;
import basicElement.roi.PointInt;

import com.inscoper.api.SubDeviceId;

import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ProcessingRun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.paint.Color;

import main.application.FeaturesManager;
import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorType;

/** Channel composites and ratio, and tiling of the simulated camera's tiles, behind their options. */
class ChannelTilingJobsTest {

	/**
	 * Two channels, A and B, both on Camera1. Their images differ only in the channel index, 0 and
	 * 1, and are one-row 8-bit gray images from ProcessorsTest.image.
	 */
	private static MdaImageCollection twoChannels(int[] chan0, int[] chan1) {
		MdaSummary summary = new MdaSummary(true);
		for (String name : List.of("A", "B"))
			summary.getChannels().getChannelList().add(new ChannelObjSummary(new PresetChannel(name), List.of("Camera1"), 100, ChannelTimeFilterType.ALL));
		summary.getChannels().setUsed(true);
		return new MdaImageCollection(summary, List.of(image(new ImageIndex(0, 0, 0, 0), chan0), image(new ImageIndex(1, 0, 0, 0), chan1)));
	}

	/**
	 * A null params string keeps the generator's default parameters; otherwise the JSON is set
	 * before the processor is generated.
	 */
	private static MdaImageCollection apply(DataProcessorType type, String params, MdaImageCollection src) {
		DataProcessorGenerator<?> generator = type.getDataProcessorGenerator();
		if (params != null)
			generator.setParams(new JSONObject(params));
		return ProcessingRun.apply(generator.generate(), src);
	}

	/**
	 * Reads the red, green and blue values of column x in row 0.
	 */
	private static int[] rgb(ImageData data, int x) {
		return new int[] { data.getChannelIntValue(0, x, 0), data.getChannelIntValue(1, x, 0), data.getChannelIntValue(2, x, 0) };
	}

	@Test
	void mergesChannelsInTheirColoursFollowsAColourChangeAndUndoes() {
		// Channel 0 is red and channel 1 is green. Pixel 0 has only channel 0 lit, so it comes out
		// (255, 0, 0); pixel 1 has only channel 1 lit, so it comes out (0, 255, 0).
		MdaImageCollection merged = apply(DataProcessorType.MULTI_CHANNEL_MERGE, "{\"Channels\": [0, 1], \"Colors\": [\"#FF0000\", \"#00FF00\"]}",
				twoChannels(new int[] { 255, 0 }, new int[] { 0, 255 }));
		assertEquals(1, merged.getImages().size());
		MultiChannelImage composite = assertInstanceOf(MultiChannelImage.class, merged.getImages().get(0));
		assertArrayEquals(new int[] { 255, 0, 0 }, rgb(composite.getData(), 0));
		assertArrayEquals(new int[] { 0, 255, 0 }, rgb(composite.getData(), 1));

		// a replaced source follows the channel colour (its LUT is the one registered)
		MdaImage other = image(new ImageIndex(1, 0, 0, 0), 0, 128);
		// Pixel 1 of the new source is 128, and in blue it gives (0, 0, 128). Setting channel A
		// with false as the last argument then leaves pixel 0, which only A lit, black.
		composite.setSrc(other, 1);
		composite.setColorRatio(1, new ChannelColor("B", Color.BLUE, true));
		assertArrayEquals(new int[] { 0, 0, 128 }, rgb(composite.getData(), 1));
		composite.setColorRatio(0, new ChannelColor("A", Color.RED, false));
		assertArrayEquals(new int[] { 0, 0, 0 }, rgb(composite.getData(), 0));

		// Splitting restores both channel images in channel order. Channel 1 keeps the replaced
		// source's values (0, 128), and the summary counts two channel images again.
		MdaImageCollection split = apply(DataProcessorType.UNDO_CHANNEL_MULTICOLOR, null, merged);
		assertEquals(List.of(new ImageIndex(0, 0, 0, 0), new ImageIndex(1, 0, 0, 0)), split.getImages().stream().map(MdaImage::getImageIndex).toList());
		assertArrayEquals(new int[] { 255, 0 }, pixels(split.getImages().get(0)));
		assertArrayEquals(new int[] { 0, 128 }, pixels(split.getImages().get(1)));
		assertEquals(2, split.getSummary().getChannels().getImageNumber());

		// The multicolour processor with default parameters still paints channel 0 red.
		MdaImageCollection multicolor = apply(DataProcessorType.CHANNEL_MULTICOLOR, null, twoChannels(new int[] { 255, 0 }, new int[] { 0, 255 }));
		assertArrayEquals(new int[] { 255, 0, 0 }, rgb(multicolor.getImages().get(0).getData(), 0));
	}

	@Test
	void ratioBehindTheOptionIsPixelwise() {
		// Each output pixel is 100 × channel 0 / channel 1: 50/100 gives 50 and 9/3 gives 300, and
		// a zero denominator gives 0.
		assertEquals(false, FeaturesManager.get().isRatiometricAvailable());
		MdaImageCollection ratio = apply(DataProcessorType.CHANNEL_RATIO, "{\"Numerator\": 0, \"Denominator\": 1, \"Scale\": 100}",
				twoChannels(new int[] { 50, 30, 9 }, new int[] { 100, 0, 3 }));
		assertEquals(1, ratio.getImages().size());
		assertArrayEquals(new int[] { 50, 0, 300 }, pixels(ratio.getImages().get(0)));
	}

	/** Offsets of the tiles from the nominal ones, in stage units = pixels. */
	private static final Map<PointInt, PointInt> SHIFTS = Map.of(new PointInt(1, 0), new PointInt(3, 2), new PointInt(1, 1), new PointInt(6, -4));

	@Test
	void tilesFromTheCameraArePlacedStitchedAndGivenBack() throws Exception {
		// The layout is 2x2 tiles of 256 pixels with 25% overlap, so tiles step 192 pixels and the
		// mosaic is 256 + 192 = 448 wide.
		assertEquals(false, FeaturesManager.get().isTilingAvailable());
		TestProgram.start();
		RectangleMosaicElem elem = new RectangleMosaicElem();
		elem.setTileNb(2, 2);
		elem.setTileSize(256, 256);
		elem.setOverlapBase(0.25);
		elem.setCenter(96, 96, 0);
		MdaSummary summary = new MdaSummary(true);
		summary.setMosaic(new MosaicSummary("Tiling", List.of(elem), 1, true));
		summary.refreshSortedList();
		CameraDevice camera = AllDevices.getCamera("Camera1");
		SubDeviceId x = new SubDeviceId("Stage", "X");
		SubDeviceId y = new SubDeviceId("Stage", "Y");
		List<MdaImage> tiles = new ArrayList<>();
		try {
			// Tile p sits at column p%2 and row p/2. Its stage position is the nominal one plus
			// its shift, so tile (1, 1) is snapped 6 right of and 4 above its nominal place.
			for (int p = 0; p < 4; p++) {
				PointInt tile = new PointInt(p % 2, p / 2);
				PointInt shift = SHIFTS.getOrDefault(tile, new PointInt(0, 0));
				double sx = RectangleMosaicElem.value(elem.getPositions().get(p), x) + shift.x;
				double sy = RectangleMosaicElem.value(elem.getPositions().get(p), y) + shift.y;
				// The snap waits until both stage controllers report the requested values, so each
				// picture is taken at its shifted place.
				fx(() -> {
					AllDevices.getDevice(x).setValue(sx);
					AllDevices.getDevice(y).setValue(sy);
				});
				waitFor(() -> controller(x) == sx && controller(y) == sy);
				MdaImage image = SnapAndLiveCtrl.getCurrent().snap(List.of(camera), false).get(camera);
				image.setIndex(new ImageIndex(0, 0, p, 0));
				tiles.add(image);
			}
		} finally {
			fx(() -> {
				AllDevices.getDevice(x).setValue(0.0);
				AllDevices.getDevice(y).setValue(0.0);
			});
		}
		// Simple tiling ignores the shifts: tile (1, 1) is placed at 192 = 256 × (1 − 0.25) on
		// both axes.
		MdaImageCollection simple = apply(DataProcessorType.SIMPLE_TILING, null, new MdaImageCollection(summary, tiles));
		MosaicImage mosaic = assertInstanceOf(MosaicImage.class, simple.getImages().get(0));
		assertEquals(1, simple.getImages().size());
		assertEquals(25.0, mosaic.getTags().getDouble("Tiling Overlap X (%)"));
		assertEquals(448, mosaic.getWidth());
		Map<MdaImage, PointInt> nominal = new HashMap<>();
		for (ImageAndOffset tile : mosaic.getImageAndOffset())
			nominal.put(tile.getImage(), tile.getOffset());
		assertEquals(new PointInt(192, 192), nominal.get(tiles.get(3)));

		MdaImageCollection stitched = apply(DataProcessorType.STITCH_TILING, null, simple);
		MosaicImage result = assertInstanceOf(MosaicImage.class, stitched.getImages().get(0));
		// The width is 454 because tile (1, 1) now starts at x 192+6 = 198 and ends at 198+256.
		// The height stays 448 because tile (0, 1) still ends at 192+256 and no tile starts above
		// row 0.
		assertEquals(List.of(454, 448), List.of(result.getWidth(), result.getHeight()));
		ImageData data = result.getData();
		// each pixel shows the camera picture at its true place: tile (1, 1) alone, and where (0, 0) and (0, 1) blend
		assertEquals(tiles.get(3).getData().getIntValue(300 - 198, 300 - 188), data.getIntValue(300, 300));
		// Rows 192 to 255 of column 100 lie in both tile (0, 0) and tile (0, 1) and left of the
		// right-hand tiles, so the blend must match tile (0, 0) to within 1.
		for (int row = 192; row < 256; row += 9)
			assertEquals(tiles.get(0).getData().getIntValue(100, row), data.getIntValue(100, row), 1);

		// Undoing gives the four tiles back in position order, each with exactly the data that was
		// snapped.
		MdaImageCollection undone = apply(DataProcessorType.UNDO_TILING, null, stitched);
		assertEquals(4, undone.getImages().size());
		for (int p = 0; p < 4; p++) {
			assertEquals(p, undone.getImages().get(p).getImageIndex().get(IndexType.position));
			assertEquals(tiles.get(p).getData(), undone.getImages().get(p).getData());
		}
	}
}
