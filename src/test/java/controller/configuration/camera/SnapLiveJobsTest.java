/*
 * Drives snap, live and the image viewer of the running program on the simulated Camera1. It
 * checks snap tags, display and TIFF saving, a triggered snap, and a camera rotated a quarter turn
 * clockwise. It also checks live frame order, stage following and restart on a binning change, and
 * the viewer's zoom, pan and auto-contrast shared with a sub displayer. Further tests cover the
 * Acquisition tab's snap/live pane and contrast button, displayers surviving throwing listeners,
 * per-camera viewports, and the viewer picking up new images. TestProgram and camera1 are set up
 * once. Tests that change the stage, binning or live state restore them in finally blocks.
 */
package controller.configuration.camera;

import static main.application.TestProgram.find;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.Device;
import basicElement.fxElement.AutoContrastMode;
import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.devices.camera.CameraData;

import controller.TabSelecterCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.PixelReader;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import view.displaySettings.SnapLiveSettings;
import view.postAcquisition.mosaic.MyImageView;
import view.postAcquisition.mosaic.MyImageViewCtrl;

/** Snap, live and the preview viewer on the simulated camera, through the running program. */
class SnapLiveJobsTest {
	/**
	 * The stage X axis, compared with the device tags of a snap and moved during live.
	 */
	private static final SubDeviceId STAGE_X = new SubDeviceId("Stage", "X");
	private static CameraDevice camera1;

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
		camera1 = AllDevices.getCamera("Camera1");
	}

	/** Snaps the cameras, checks the new snap folder under the snap settings folder and removes it. */
	private static Map<Camera, MdaImage> snapAndSave(List<Camera> cameras, BufferedImage[] saved) throws Exception {
		// Folders present before the snap are remembered, so the new snap folder is the one
		// missing from that set.
		File snapDir = new File(SnapLiveSettings.get().getSnapSaveDir());
		Set<File> before = new HashSet<>();
		File[] old = snapDir.listFiles();
		if (old != null)
			Collections.addAll(before, old);
		Map<Camera, MdaImage> images = SnapAndLiveCtrl.getCurrent().snap(cameras, true);
		File[] tifs = new File[1];
		waitFor(() -> {
			File[] now = snapDir.listFiles();
			for (File dir : now == null ? new File[0] : now) {
				File tif = new File(dir, dir.getName() + ".tif");
				// A folder counts as done once its TIFF, named after the folder, is non-empty and
				// its metadata.json exists.
				if (!before.contains(dir) && tif.length() > 0 && new File(dir, "metadata.json").isFile())
					tifs[0] = tif;
			}
			return tifs[0] != null;
		});
		Thread.sleep(200);
		saved[0] = ImageIO.read(tifs[0]);
		// The files are deleted first, because File.delete does not remove a non-empty folder.
		for (File f : tifs[0].getParentFile().listFiles())
			f.delete();
		tifs[0].getParentFile().delete();
		return images;
	}

	@Test
	void snapIsTaggedShownAndSavedAsTiff() throws Exception {
		BufferedImage[] saved = new BufferedImage[1];
		MdaImage image = snapAndSave(List.of(camera1), saved).get(camera1);
		JSONObject tags = image.getTags();
		assertEquals("Camera1", MMTags.getCamera(tags));
		assertTrue(tags.getDouble(MMTags.PIXEL_SIZE_UM) > 0);
		// The snap's device tags hold the stage X value under DEVICES, then "Stage", then "X".
		assertEquals(((Number) AllDevices.getDevice(STAGE_X).getValue()).doubleValue(),
				tags.getJSONObject(MMTags.DEVICES).getJSONObject("Stage").getDouble("X"));
		waitFor(() -> TabSelecterCtrl.getPreAcqImgDisplayer().getImage("Camera1") == image);
		assertEquals(256, saved[0].getWidth());
		// The saved TIFF keeps the frame width of 256, and its first band at (100, 40) holds the
		// snapped pixel value.
		assertEquals(image.getData().getIntValue(100, 40), saved[0].getRaster().getSample(100, 40, 0));
	}

	@Test
	void triggeredSnapGivesTheFrameOfTheCamera() throws Exception {
		// A classic live forced into triggered mode, used here only for one snap.
		SnapAndLiveCtrl triggered = new SnapAndLiveClassicCtrl() {
			@Override
			protected boolean isTriggeredMode() {
				return true;
			}
		};
		MdaImage image = triggered.snap(List.of(camera1), false).get(camera1);
		assertEquals("Camera1", MMTags.getCamera(image.getTags()));
	}

	@Test
	void rotatedCameraShowsAndSavesRotatedFrames() throws Exception {
		// A second device built from a Camera1 config with a 90° clockwise flipper. It shares
		// Camera1's device manager and event dispatcher.
		JSONObject config = new JSONObject().put("DeviceId", "Camera1").put("ImageFlippers", List.of("ROTATION_90CLOCK"));
		CameraDevice rotated = new CameraDevice(new CameraData(config), camera1.getDeviceManager(), AllDevices.getEventDeviceDispatcher());
		BufferedImage[] saved = new BufferedImage[1];
		MdaImage straight = SnapAndLiveCtrl.getCurrent().snap(List.of(camera1), false).get(camera1);
		MdaImage turned = snapAndSave(List.of(rotated), saved).get(rotated);
		waitFor(() -> TabSelecterCtrl.getPreAcqImgDisplayer().getImage("Camera1") == turned);
		// clockwise: the result's top-left pixel is the source's bottom-left one
		for (int[] p : new int[][] { { 0, 0 }, { 10, 200 }, { 255, 3 } }) {
			// On a 256-pixel square, turned(x, y) = straight(y, 255 - x); for example, turned(10,
			// 200) = straight(200, 245). The saved TIFF must hold the turned values. This assumes
			// both snaps see the same scene.
			assertEquals(straight.getData().getIntValue(p[1], 255 - p[0]), turned.getData().getIntValue(p[0], p[1]));
			assertEquals(turned.getData().getIntValue(p[0], p[1]), saved[0].getRaster().getSample(p[0], p[1], 0));
		}
	}

	/** Camera1 whose buffer always says a frame is there, so live reads the same frame several times. */
	@Test
	void liveStreamsEachFrameOnceFollowsStageRestartsAndStops() throws Exception {
		// Image numbers in display order. Strictly increasing numbers show that no frame was
		// displayed twice.
		List<Integer> shown = Collections.synchronizedList(new ArrayList<>());
		List<MdaImage> images = Collections.synchronizedList(new ArrayList<>());
		ImageDisplayerBaseCtrl displayer = new ImageDisplayerBaseCtrl() {
			@Override
			protected void onImageChanged(String cameraName, MdaImage oldImage, MdaImage newImage) {
				shown.add(MMTags.getImageNumber(newImage.getTags()));
				images.add(newImage);
			}
		};
		SnapAndLiveCtrl.addDisplayer(camera1, displayer);
		Device stageX = AllDevices.getDevice(STAGE_X);
		Object x0 = stageX.getValue();
		Device binning = camera1.getBinningDevice();
		try {
			SnapAndLiveCtrl live = SnapAndLiveCtrl.getCurrent();
			assertTrue(live.startLive());
			// each frame was shown once
			waitFor(() -> SnapAndLiveCtrl.isLiveRunning() && shown.size() >= 5 && SnapAndLiveCtrl.fpsProperty(camera1).get() > 0);
			List<Integer> numbers = new ArrayList<>(shown);
			for (int i = 1; i < numbers.size(); i++)
				assertTrue(numbers.get(i) > numbers.get(i - 1), numbers.toString());

			// The sum of two pixel values serves as a fingerprint of the latest frame. After X
			// moves by 7 the scene shifts and the sum is expected to change.
			int first = images.get(images.size() - 1).getData().getIntValue(128, 128) + images.get(images.size() - 1).getData().getIntValue(60, 90);
			fx(() -> stageX.setValue(((Number) x0).doubleValue() + 7));
			waitFor(() -> {
				MdaImage last = images.get(images.size() - 1);
				return last.getData().getIntValue(128, 128) + last.getData().getIntValue(60, 90) != first;
			});

			// a parameter not accessible in sequence stops and restarts the camera
			int count = shown.size();
			// After the binning change, live must go on: more than two new images, no restart in
			// progress, and still running.
			fx(() -> binning.setValue("2"));
			waitFor(() -> shown.size() > count + 2 && !live.isLiveRestarting());
			assertTrue(SnapAndLiveCtrl.isLiveRunning());

			live.stopLive();
			waitFor(() -> !SnapAndLiveCtrl.isLiveRunning());
			// The same stop check as above: a 200 ms pause, then no new image over 300 ms.
			Thread.sleep(200);
			int stopped = shown.size();
			Thread.sleep(300);
			assertEquals(stopped, shown.size());
		} finally {
			SnapAndLiveCtrl.getCurrent().stopLive();
			// The stage position and a binning of "1" are restored even if an assertion failed.
			fx(() -> stageX.setValue(x0));
			fx(() -> binning.setValue("1"));
		}
	}

	@Test
	void viewerZoomsAboutCursorPansAutoContrastsAndSecondDisplayerFollows() throws Exception {
		MdaImage image = SnapAndLiveCtrl.getCurrent().snap(List.of(camera1), false).get(camera1);
		MyImageView view = new MyImageView();
		// The viewer's auto-contrast mode here is MIN_MAX.
		MyImageViewCtrl ctrl = new MyImageViewCtrl(view, () -> AutoContrastMode.MIN_MAX, null);
		ImageDisplayerBaseCtrl root = new ImageDisplayerBaseCtrl() {};
		// Built with root, so second follows root's viewport.
		ImageDisplayerBaseCtrl second = new ImageDisplayerBaseCtrl(root) {};
		Stage stage = fx(() -> {
			Stage s = new Stage();
			s.setScene(new Scene(new HBox(view), 400, 400));
			s.show();
			return s;
		});
		try {
			ctrl.setImageDisplayer(root);
			fx(() -> root.setImage(image));
			// Setting the image gives the whole-image viewport (0, 0, 1, 1), which must reach the
			// second displayer.
			waitFor(() -> new Viewport(0, 0, 1, 1).equals(second.getViewport()));
			// auto-contrast stretches the image's lowest to highest value
			waitFor(() -> image.getLut().getConstrastMax() > image.getLut().getConstrastMin());
			// The lowest and highest values of the 256 × 256 frame must become the LUT's contrast
			// bounds.
			int min = Integer.MAX_VALUE, max = 0;
			for (int y = 0; y < 256; y++) {
				for (int x = 0; x < 256; x++) {
					min = Math.min(min, image.getData().getIntValue(x, y));
					max = Math.max(max, image.getData().getIntValue(x, y));
				}
			}
			assertEquals(min, image.getLut().getConstrastMin());
			assertEquals(max, image.getLut().getConstrastMax());

			// zoom in about the cursor at three quarters of the view: that image point stays under it
			fx(() -> ctrl.scroll(300, 300, 40));
			Viewport zoomed = ctrl.getViewport();
			assertEquals(1 / 1.5, zoomed.getWidth(), 1e-9);
			assertEquals(0.75 - 0.75 / 1.5, zoomed.getX(), 1e-9);
			assertEquals(zoomed, second.getViewport());
			// dragging left and up moves the view right and down
			fx(() -> ctrl.mousePressed(200, 200));
			// The pointer moves 50 left and 20 up, so the viewport's x and y must both grow.
			fx(() -> ctrl.mouseDragged(150, 180));
			Viewport moved = second.getViewport();
			assertTrue(moved.getX() > zoomed.getX() && moved.getY() > zoomed.getY());
			assertNotEquals(zoomed, moved);
		} finally {
			fx(stage::close);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void snapLivePaneOffersTheAllowedLiveModesAndItsButtonsUseTheChosenOne() throws Exception {
		// The pane holds the mode combo box at index 0, the snap button at 1 and the live toggle
		// at 2.
		HBox pane = (HBox) TestProgram.tab("Acquisition").lookup(".snapLivePane");
		ComboBox<SnapAndLiveCtrl> modes = (ComboBox<SnapAndLiveCtrl>) pane.getChildren().get(0);
		assertEquals(SnapAndLiveCtrl.getSnapLiveList(), modes.getItems());
		assertEquals(SnapAndLiveCtrl.getDefaultSnapLive(), modes.getValue());
		MdaImage before = TabSelecterCtrl.getPreAcqImgDisplayer().getImage("Camera1");
		fx(((Button) pane.getChildren().get(1))::fire);
		// The snap button must replace the preview's Camera1 image.
		waitFor(() -> TabSelecterCtrl.getPreAcqImgDisplayer().getImage("Camera1") != before);
		ToggleButton live = (ToggleButton) pane.getChildren().get(2);
		try {
			fx(live::fire);
			// Live must run with the mode chosen in the combo box as the current one. A second
			// press stops it and unselects the toggle.
			waitFor(() -> SnapAndLiveCtrl.isLiveRunning() && SnapAndLiveCtrl.getCurrent() == modes.getValue());
			fx(live::fire);
			waitFor(() -> !SnapAndLiveCtrl.isLiveRunning() && !live.isSelected());
		} finally {
			SnapAndLiveCtrl.getCurrent().stopLive();
		}
	}

	@Test
	void previewAutoContrastRedrawsTheStillImageAndOffGivesBackItsRange() throws Exception {
		Node tab = TestProgram.tab("Acquisition");
		MyImageView view = find(tab, MyImageView.class).get(0);
		ToggleButton autoContrast = find(tab, ToggleButton.class).stream()
				.filter(b -> b.getGraphic() instanceof FontIcon icon && icon.getIconCode() == Ionicons.ION_CONTRAST).findFirst().orElseThrow();
		ImageDisplayerBaseCtrl preview = TabSelecterCtrl.getPreAcqImgDisplayer();
		MdaImage image = SnapAndLiveCtrl.getCurrent().snap(List.of(camera1), false).get(camera1);
		waitFor(() -> preview.getImage("Camera1") == image && view.getWidth() > 0);
		// the snap shown whole with a LUT of its own, at the full range of its bit depth
		image.setLut(new ScaleAndLut());
		fx(preview::updateLut);
		fx(() -> preview.setViewport(new Viewport(0, 0, 1, 1)));
		// a pixel whose colour differs between the full range and the stretched range, and is not
		// the black of the view being redrawn
		ScaleAndLut fullLut = new ScaleAndLut();
		ScaleAndLut stretchedLut = new ScaleAndLut(fullLut);
		stretchedLut.doAutoContrast(image);
		PixelReader full = image.getData().getFXImage(fullLut).getPixelReader();
		PixelReader stretched = image.getData().getFXImage(stretchedLut).getPixelReader();
		int[] p = { 0, 0 };
		// Scans row by row for the first pixel whose colour differs between the two LUTs and is
		// not opaque black. The loop relies on such a pixel existing in the frame.
		while (full.getArgb(p[0], p[1]) == stretched.getArgb(p[0], p[1]) || stretched.getArgb(p[0], p[1]) == 0xff000000)
			p = p[0] + 1 < image.getWidth() ? new int[] { p[0] + 1, p[1] } : new int[] { 0, p[1] + 1 };
		int x = p[0], y = p[1];
		// the view's pixel at the centre of that image pixel
		Callable<Integer> shown = () -> {
			// The view fits the square image into its smaller side, so image pixel (x, y) is
			// centred at ((x + 0.5) × scale, (y + 0.5) × scale) in the view.
			double scale = Math.min(view.getWidth(), view.getHeight()) / image.getWidth();
			return view.snapshot(null, null).getPixelReader().getArgb((int) ((x + 0.5) * scale), (int) ((y + 0.5) * scale));
		};
		assertFalse(autoContrast.isSelected());
		// With the button off, the view must show the full-range colour.
		waitFor(() -> fxValue(shown) == full.getArgb(x, y));

		fx(autoContrast::fire);
		// the LUT is stretched by the drawing task, which may start after a redraw in progress
		waitFor(() -> image.getLut().getConstrastMax() == stretchedLut.getConstrastMax() && fxValue(shown) == stretched.getArgb(x, y));

		fx(autoContrast::fire);
		// Turning auto-contrast off sets both bounds back to NaN, and the view returns to the
		// full-range colour.
		assertTrue(Double.isNaN(image.getLut().getConstrastMin()) && Double.isNaN(image.getLut().getConstrastMax()));
		waitFor(() -> fxValue(shown) == full.getArgb(x, y));
	}

	/** After a displayer's own listener threw, a sub displayer can still join it. */
	private static void assertOpenAfterAThrowingListener(Consumer<ImageDisplayerBaseCtrl> change) {
		// All three overridden listeners throw. The given change triggers one of them, and a sub
		// displayer must then still be able to join root within 5 seconds.
		ImageDisplayerBaseCtrl root = new ImageDisplayerBaseCtrl() {
			@Override
			protected void onSubImageIndexChanged(int oldIndex, int newIndex) {
				throw new IllegalStateException();
			}

			@Override
			protected void onSpecialLutIntervalChanged(LutSpecialInterval[] intervals) {
				throw new IllegalStateException();
			}

			@Override
			protected void onImageMaskChanged() {
				throw new IllegalStateException();
			}
		};
		change.accept(root);
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new ImageDisplayerBaseCtrl(root) {});
	}

	@Test
	void throwingSubImageIndexListenerLeavesTheDisplayerOpen() {
		assertOpenAfterAThrowingListener(root -> root.setSubImageIndex(0));
	}

	@Test
	void throwingSpecialLutIntervalListenerLeavesTheDisplayerOpen() {
		assertOpenAfterAThrowingListener(root -> root.updateSpecialLutInterval(new LutSpecialInterval[0]));
	}

	@Test
	void throwingImageMaskListenerLeavesTheDisplayerOpen() {
		assertOpenAfterAThrowingListener(ImageDisplayerBaseCtrl::updateImageMask);
	}

	/** Camera1's viewport is kept under its ROI group, and read back from there. */
	@Test
	void viewportOfACameraIsItsOwnWhenAnotherCameraSetsOneLater() {
		ImageDisplayerBaseCtrl displayer = new ImageDisplayerBaseCtrl() {};
		Viewport own = new Viewport(0, 0, 0.5, 0.5);
		// Two cameras set their viewports one after the other. Camera1 must keep its own.
		displayer.setViewport("Camera1", own);
		displayer.setViewport("Camera2", new Viewport(0, 0, 1, 1));
		assertEquals(own, displayer.getViewport("Camera1"));
	}

	/** A viewer, and two snaps: the first at the full range of its bit depth, the second stretched. */
	private static final class TwoSnapsViewer {
		final MyImageView view = new MyImageView();
		final MyImageViewCtrl ctrl = new MyImageViewCtrl(view, () -> AutoContrastMode.NONE, null);
		final ImageDisplayerBaseCtrl root = new ImageDisplayerBaseCtrl() {};
		/**
		 * Both snaps are taken as the object is built, from the current live mode.
		 */
		final MdaImage first = SnapAndLiveCtrl.getCurrent().snap(List.of(camera1), false).get(camera1);
		final MdaImage second = SnapAndLiveCtrl.getCurrent().snap(List.of(camera1), false).get(camera1);
		final Stage stage;
		int x, y;

		TwoSnapsViewer() throws Exception {
			// Both images get fresh LUTs, and only the second is auto-contrasted, so the same
			// pixel can differ in colour between them.
			first.setLut(new ScaleAndLut());
			second.setLut(new ScaleAndLut());
			second.getLut().doAutoContrast(second);
			// a pixel whose colour differs between them, and from the black of a cleared view
			while (argb(first) == argb(second) || argb(second) == 0xff000000) {
				// x advances across the row and wraps to 0, and y moves to the next row only on
				// that wrap.
				x = (x + 1) % first.getWidth();
				y += x == 0 ? 1 : 0;
			}
			stage = fx(() -> {
				Stage s = new Stage();
				s.setScene(new Scene(new HBox(view), 300, 300));
				s.show();
				return s;
			});
			waitFor(() -> view.getWidth() > 0);
			ctrl.setImageDisplayer(root);
		}

		int argb(MdaImage image) {
			// The colour of pixel (x, y) of the image under its own LUT, used as the expected
			// colour in the view.
			return image.getData().getFXImage(image.getLut()).getPixelReader().getArgb(x, y);
		}

		/** Waits until the view shows the image's colour at the centre of that pixel. */
		void waitShown(MdaImage image) throws InterruptedException {
			waitFor(() -> fxValue(() -> {
				// Same centre-of-pixel mapping as in the preview test: the smaller view side over
				// the image width.
				double scale = Math.min(view.getWidth(), view.getHeight()) / image.getWidth();
				return view.snapshot(null, null).getPixelReader().getArgb((int) ((x + 0.5) * scale), (int) ((y + 0.5) * scale));
			}) == argb(image));
		}

		/** Shows the first snap, then makes the change on the FX thread: the view then shows the second. */
		void showsTheSecondAfter(Runnable change) throws Exception {
			try {
				fx(() -> root.setImage(first));
				waitShown(first);
				fx(change);
				waitShown(second);
			} finally {
				fx(stage::close);
			}
		}
	}

	@Test
	void viewerShowsTheNewImageSetAfterNoImage() throws Exception {
		TwoSnapsViewer viewer = new TwoSnapsViewer();
		viewer.showsTheSecondAfter(() -> {
			// Camera1 is first set to no image, so the viewer must draw the next image after
			// having had none.
			viewer.root.setImage("Camera1", null);
			viewer.root.setImage(viewer.second);
		});
	}

	@Test
	void viewerShowsTheImageOfANewSubImageGetter() throws Exception {
		TwoSnapsViewer viewer = new TwoSnapsViewer();
		// The new getter answers the second snap for any image, and the view must switch to it.
		viewer.showsTheSecondAfter(() -> viewer.ctrl.setSubImageGetter(image -> viewer.second));
	}

	/**
	 * Turns any exception thrown through fx into an AssertionError, so a failure on the FX thread
	 * fails the test.
	 */
	private static int fxValue(Callable<Integer> step) {
		try {
			return fx(step);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
