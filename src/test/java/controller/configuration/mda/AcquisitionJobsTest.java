/*
 * Runs acquisitions from the Acquisition tab of the running test program and checks what each run
 * yields: image order and indices, device tags, saved files and metadata, exposure per channel or
 * per position, early stop, centre-first Z stacks and split XY moves. Each test sets up the tab's
 * panes on the FX thread and fires Acquire through the acquire helper. That helper waits for
 * ProcessingRun's last data set to change and then puts the previous one back. A finally block
 * returns the panes to their unused state, so later tests start from the same configuration. The
 * button, pane and move helpers come from ModifierJobsTest.
 */
package controller.configuration.mda;

import static main.application.TestProgram.find;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.fxElement.SpinnerDoubleConverter;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.AcquisitionModifier.ChangePredicate;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.StackOrderMode;
import basicElement.mda.summary.TimeSummary;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.XyMoveStrategySplitStep;

import com.inscoper.api.SubDeviceId;

import controller.TabSelecterCtrl;
import controller.postAcquisition.ProcessingRun;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import javax.imageio.ImageIO;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.kordamp.ikonli.ionicons.Ionicons;

import view.configuration.mda.BackgroundStabilizationView;
import view.configuration.mda.DeviceMinMaxDimensionView;
import view.configuration.mda.MultiPositionsView;

/** Acquire in the Acquisition tab runs the acquisition of the panes on the simulated controller. */
class AcquisitionJobsTest {
	/**
	 * Stage axes and lamp intensity, used both to set positions and devices and to read image
	 * tags.
	 */
	private static final SubDeviceId X = new SubDeviceId("Stage", "X");
	private static final SubDeviceId Y = new SubDeviceId("Stage", "Y");
	private static final SubDeviceId LAMP = new SubDeviceId("Lamp", "Intensity");

	/**
	 * Builds a position that sets only stage X and Y, leaving every other device as it is.
	 */
	static PositionObj position(double x, double y) {
		PositionObj position = new PositionObj();
		position.put(X, x);
		position.put(Y, y);
		return position;
	}

	/** Fires Acquire in the panes' view and gives the images of the data set it makes. */
	static List<MdaImage> acquire(Node view) throws Exception {
		// The data set from before firing is kept so the wait below can detect the new one by
		// identity.
		MdaImageCollection before = ProcessingRun.getLastDataSet();
		fx(() -> ModifierJobsTest.button(view, Ionicons.ION_RECORD).fire());
		waitFor(() -> ProcessingRun.getLastDataSet() != before);
		List<MdaImage> images = ProcessingRun.getLastDataSet().getImages();
		// The previous data set is restored after the images are read, so other tests find
		// ProcessingRun as it was.
		ProcessingRun.setLastDataSet(before);
		return images;
	}

	/**
	 * Reads a numeric device value from an image's tags at Devices, then device, then sub-device;
	 * the JSON lookups throw if any key is absent.
	 */
	private static double tag(MdaImage image, String device, String subDevice) {
		return image.getTags().getJSONObject("Devices").getJSONObject(device).getDouble(subDevice);
	}

	@Test
	void acquireTakesTimePositionAndZImagesKeptForProcessing() throws Exception {
		TestProgram.start();
		MdaGlobalCtrl mda = TabSelecterCtrl.getMultiMdaCtrl();
		Node view = fx(mda::getView);
		SubDeviceId z = DeviceUtils.getDefaultAxis().getFocusAxis();
		BackgroundStabilizationView stabilisation = ModifierJobsTest.pane(BackgroundStabilizationView.class);
		// The lamp's current value, saved so the finally block can restore it.
		Object lamp = AllDevices.getDevice(LAMP).getValue();
		try {
			// a local value the zoom-lamp dependency does not give: each image gets the computed one
			fx(() -> AllDevices.getDevice(LAMP).setValue(77.0, false));
			fx(() -> {
				// 3 time points, 2 positions and a focus range from -2 to 2 in steps of 2 (planes
				// -2, 0, 2).
				mda.getTime().update(new TimeSummary("T", 3, 1, 20000, true, false));
				mda.getPositions().update(new MultiPositionsSummary("P", 2, List.of(position(100, 200), position(-300, 50)), true));
				mda.getFocus().update(new FocusSummary("Z", 4, true, z, -2, 2, 2));
				// Enables background stabilisation, triggered by a change in position index; the
				// image count below shows it adds no images of its own.
				stabilisation.setOccurencePredicates(List.of(new ChangePredicate(IndexType.position, 1)));
				stabilisation.getHeader().usedProperty().set(true);
			});
			List<MdaImage> images = acquire(view);
			// 18 = 3 time points × 2 positions × 3 focus planes.
			assertEquals(18, images.size());
			int i = 0;
			// Time is the outermost loop, then position, then focus, which is the order the images
			// arrive in; the channel index is always 0.
			for (int t = 0; t < 3; t++) {
				for (int p = 0; p < 2; p++) {
					for (int f = 0; f < 3; f++) {
						MdaImage image = images.get(i++);
						assertEquals(new ImageIndex(0, t, p, f), image.getImageIndex());
						assertEquals(p == 0 ? 100 : -300, tag(image, "Stage", "X"));
						// f = 0, 1, 2 gives Z = -2, 0, 2.
						assertEquals(-2 + 2 * f, tag(image, "Focus", "Z"));
						assertNotEquals(77.0, tag(image, "Lamp", "Intensity"));
					}
				}
			}
			// The last image taken, at index 17, ends up shown in the pre-acquisition displayer.
			waitFor(() -> TabSelecterCtrl.getPreAcqImgDisplayer().getImage() == images.get(17));
		} finally {
			fx(() -> AllDevices.getDevice(LAMP).setValue(lamp, false));
			fx(() -> {
				mda.getTime().update(new TimeSummary("T", 1, 1, 0, false, false));
				mda.getPositions().update(new MultiPositionsSummary("P", 2, List.of(), false));
				mda.getFocus().update(new FocusSummary("Z", 4, false, z, 0, 0, 1));
				stabilisation.setOccurencePredicates(List.of());
				stabilisation.getHeader().usedProperty().set(false);
			});
		}
	}

	@Test
	void acquireSavesEachImageWithItsMetadataUnderTheSaveFolderAndTitle(@TempDir Path dir) throws Exception {
		TestProgram.start();
		MdaGlobalCtrl mda = TabSelecterCtrl.getMultiMdaCtrl();
		Node view = fx(mda::getView);
		SubDeviceId z = DeviceUtils.getDefaultAxis().getFocusAxis();
		// The first child of the view holds the text fields; field 0 is the save folder and field
		// 1 the title, as the asserts after the set-up confirm.
		List<TextField> fields = fx(() -> find(((Parent) view).getChildrenUnmodifiable().get(0), TextField.class));
		try {
			fx(() -> {
				fields.get(0).setText(dir.toString());
				// The folder text only reaches getSavePath once an ActionEvent commits it; the
				// title is read straight from its field.
				fields.get(0).fireEvent(new ActionEvent());
				fields.get(1).setText("run");
				// 2 time points × 2 focus planes (-1 and 1) gives 4 images.
				mda.getTime().update(new TimeSummary("T", 2, 1, 0, true, false));
				mda.getFocus().update(new FocusSummary("Z", 4, true, z, -1, 1, 2));
			});
			assertEquals(dir.toString(), mda.getSavePath());
			assertEquals("run", TabSelecterCtrl.getTitle());
			List<MdaImage> images = acquire(view);
			assertEquals(4, images.size());
			// Each image gets its own entry in the run folder.
			assertEquals(4, dir.resolve("run").toFile().list().length);
			for (MdaImage image : images) {
				ImageIndex index = image.getImageIndex();
				// For time 1 and focus 0 the name is "channel0_time1_position0_focus0". The folder
				// of that name holds a TIFF with the same name and a metadata.json file.
				String name = "channel0_time" + index.get(IndexType.time) + "_position0_focus" + index.get(IndexType.focus);
				BufferedImage saved = ImageIO.read(dir.resolve("run").resolve(name).resolve(name + ".tif").toFile());
				BufferedImage taken = image.getData().toBufferedImage();
				// Compares the pixels as read back from the TIFF with those of the acquired image.
				assertArrayEquals(taken.getData().getPixels(0, 0, taken.getWidth(), taken.getHeight(), (int[]) null),
						saved.getData().getPixels(0, 0, saved.getWidth(), saved.getHeight(), (int[]) null));
				JSONObject metadata = new JSONObject(Files.readString(dir.resolve("run").resolve(name).resolve("metadata.json")));
				// The image's tags must match the first entry of the metadata file's Images array.
				assertTrue(image.getTags().similar(metadata.getJSONArray("Images").getJSONObject(0)));
			}
		} finally {
			fx(() -> {
				fields.get(0).setText("");
				fields.get(0).fireEvent(new ActionEvent());
				fields.get(1).setText("");
				mda.getTime().update(new TimeSummary("T", 1, 1, 0, false, false));
				mda.getFocus().update(new FocusSummary("Z", 4, false, z, 0, 0, 1));
			});
		}
	}

	@Test
	void eachImageIsTakenWithTheExposureOfItsChannelOrOfItsPosition() throws Exception {
		TestProgram.start();
		MdaGlobalCtrl mda = TabSelecterCtrl.getMultiMdaCtrl();
		Node view = fx(mda::getView);
		try {
			fx(() -> {
				mda.getChannels().getView().getHeader().usedProperty().set(true);
				// Adds a channel and sets its first spinner, the exposure, to 5000.
				find(mda.getChannels().addChannel(), SpinnerDoubleConverter.class).get(0).setValue(5000);
				// The custom position carries its own exposure of 8000, which replaces the
				// channel's exposure for images taken there.
				PositionObj custom = new PositionObj(null, null, Map.of(), new double[] { 8000 }, true).put(X, 10.0).put(Y, 0.0);
				mda.getPositions().update(new MultiPositionsSummary("P", 2, List.of(position(0, 0), custom), true));
			});
			List<MdaImage> images = acquire(view);
			// The plain position at the origin uses the channel's 5000; the custom position uses
			// its own 8000.
			assertEquals(List.of(5000.0, 8000.0), images.stream().map(image -> tag(image, "Camera1", "Exposure")).toList());
		} finally {
			fx(() -> {
				mda.getChannels().reset();
				mda.getChannels().getView().getHeader().usedProperty().set(false);
				mda.getPositions().update(new MultiPositionsSummary("P", 2, List.of(), false));
			});
		}
	}

	@Test
	void stopEndsTheRunEarlyKeepingTheImagesTaken() throws Exception {
		TestProgram.start();
		MdaGlobalCtrl mda = TabSelecterCtrl.getMultiMdaCtrl();
		Node view = fx(mda::getView);
		Button acquire = ModifierJobsTest.button(view, Ionicons.ION_RECORD);
		MdaImageCollection before = ProcessingRun.getLastDataSet();
		MdaImage shown = TabSelecterCtrl.getPreAcqImgDisplayer().getImage();
		try {
			fx(() -> {
				// 50 time points with a long interval, so the run is still going when Stop is
				// pressed.
				mda.getTime().update(new TimeSummary("T", 50, 1, 200000, true, false));
				acquire.fire();
			});
			// Waits for the first image of the run to be displayed, so Stop comes after at least
			// one image.
			waitFor(() -> TabSelecterCtrl.getPreAcqImgDisplayer().getImage() != shown);
			fx(() -> ModifierJobsTest.button(view, Ionicons.ION_STOP).fire());
			waitFor(() -> ProcessingRun.getLastDataSet() != before);
			int taken = ProcessingRun.getLastDataSet().getImages().size();
			// Stopping keeps the images already taken: more than none and fewer than the 50
			// planned.
			assertTrue(taken > 0 && taken < 50, taken + " images");
			// Acquire is enabled again once the stopped run has finished.
			waitFor(() -> !acquire.isDisabled());
		} finally {
			ProcessingRun.setLastDataSet(before);
			fx(() -> mda.getTime().update(new TimeSummary("T", 1, 1, 0, false, false)));
		}
	}

	@Test
	void zStackCentreFirstTakesTheCentrePlaneThenTheStackOrder() throws Exception {
		TestProgram.start();
		MdaGlobalCtrl mda = TabSelecterCtrl.getMultiMdaCtrl();
		Node view = fx(mda::getView);
		DeviceMinMaxDimensionView zStack = (DeviceMinMaxDimensionView) mda.getFocus().getView();
		try {
			fx(() -> {
				zStack.getHeader().usedProperty().set(true);
				// A stack from -2 to 2 in steps of 1 gives 5 planes, ordered from max to min, with
				// the centre plane taken first.
				zStack.setUseMinMax(true);
				zStack.setMinValue(-2);
				zStack.setMaxValue(2);
				zStack.setStep(1);
				zStack.setStackOrderMode(StackOrderMode.MAX_TO_MIN);
				zStack.setCenterFirst(true);
			});
			List<MdaImage> images = acquire(view);
			// The centre 0 comes first, then the remaining planes from max to min, with the centre
			// not repeated.
			assertEquals(List.of(0.0, 2.0, 1.0, -1.0, -2.0), images.stream().map(image -> tag(image, "Focus", "Z")).toList());
			// The focus index is each plane's place in the max-to-min order (2→0, 1→1, 0→2, -1→3,
			// -2→4), so Z values 0, 2, 1, -1, -2 map to 2, 0, 1, 3, 4.
			assertEquals(List.of(2, 0, 1, 3, 4), images.stream().map(image -> image.getImageIndex().get(IndexType.focus)).toList());
		} finally {
			fx(() -> {
				mda.getFocus().reset();
				zStack.setStackOrderMode(StackOrderMode.MIN_TO_MAX);
				zStack.setCenterFirst(false);
				zStack.getHeader().usedProperty().set(false);
			});
		}
	}

	@Test
	void splitMoveStrategyMovesXThenYInStepsBetweenPositions() throws Exception {
		TestProgram.start();
		MdaGlobalCtrl mda = TabSelecterCtrl.getMultiMdaCtrl();
		fx(mda::getView);
		// The split path starts from the stage's current position, so the stage is first put at
		// the origin.
		ModifierJobsTest.move(0, 0);
		MultiPositionsView positions = (MultiPositionsView) mda.getPositions().getView();
		try {
			fx(() -> {
				mda.getPositions().update(new MultiPositionsSummary("P", 2, List.of(position(300, 0), position(0, -150)), true));
				positions.setXyMoveStrategy(new XyMoveStrategySplitStep(100));
			});
			List<double[]> path = new ArrayList<>();
			// The sequence is generated without being run, and each image parameter's stage X and
			// Y are collected.
			for (SimpleImageParameters param : mda.getSummary().generateSequence(null, () -> false).getRunImageParamList())
				path.add(new double[] { param.getStatus().getParamDoubleValue(X), param.getStatus().getParamDoubleValue(Y) });
			// From (0,0) to (300,0) in steps of 100 gives 100, 200, 300. The move to (0,-150)
			// shifts X first (200, 100, 0), then Y. Y covers 150 in two equal steps of 75 instead
			// of 100 followed by 50.
			double[][] expected = { { 100, 0 }, { 200, 0 }, { 300, 0 }, { 200, 0 }, { 100, 0 }, { 0, 0 }, { 0, -75 }, { 0, -150 } };
			assertArrayEquals(expected, path.toArray(double[][]::new));
			fx(() -> positions.setXyMoveStrategy(null));
			// With no move strategy, only the two positions themselves remain.
			assertEquals(2, mda.getSummary().generateSequence(null, () -> false).getRunImageParamList().size());
		} finally {
			fx(() -> mda.getPositions().update(new MultiPositionsSummary("P", 2, List.of(), false)));
		}
	}
}
