/*
 * Drives the FRAP scanner through the running program and checks what reaches the controller: a
 * rectangle drawn on the acquisition preview, the continuous scan that follows the ILDA mode while
 * imaging, the FrapHere joystick, and the scanner functions built from ROIs. Controller-side
 * results are read by reflection: `sequence` looks up the private `sequences` map of the bridge by
 * the number of a recipe name, and `statuses` reads that sequence's private status list.
 * `waitNewSequence` and `waitScan` poll until a different sequence object is held. Each test puts
 * ROIs, mode, tab and point back when it ends, because `frap` and the program are shared.
 */
package basicElement.device;

import static main.application.TestProgram.controllerValue;
import static main.application.TestProgram.find;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.fxElement.joystick.FrapJoystick;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;
import basicElement.roi.RoiDataEllipse;
import basicElement.roi.RoiDataPoint;
import basicElement.roi.RoiDataPolygon;

import com.inscoper.api.Bridge;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import controller.TabSelecterCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import main.application.TestProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import view.postAcquisition.mosaic.MyImageView;

/** FRAP and ILDA scanning on the simulated controller, through the running program. */
class FrapJobsTest {
	/**
	 * The ILDA mode subdevice; `waitScan` also matches a scan by this value in its first status.
	 */
	private static final SubDeviceId MODE = new SubDeviceId("Ilda", "Mode");
	/**
	 * Set once in `start`, after the program is running, and used by every test.
	 */
	private static FrapScannerDevice frap;

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
		frap = AllDevices.getFrap();
	}

	/** The sequence the controller holds for the recipe (the simulated controller keeps the last one loaded). */
	private static Object sequence(String recipe) throws Exception {
		// Reflects into the bridge's private `sequences` map and looks up the entry keyed by the
		// number `ReceipeUtils` gives the recipe name; yields null while no sequence is held for
		// it.
		Field sequences = Bridge.class.getDeclaredField("sequences");
		sequences.setAccessible(true);
		return ((Map<?, ?>) sequences.get(InscoperDeviceManagerV2.getBridge())).get(ReceipeUtils.getSequenceNumManager().getSequenceNum(recipe));
	}

	/**
	 * The cast is unchecked: the field's value is returned as it is held, typed as `List<Status>`.
	 */
	@SuppressWarnings("unchecked")
	private static List<Status> statuses(Object sequence) throws Exception {
		Field statuses = sequence.getClass().getDeclaredField("statuses");
		statuses.setAccessible(true);
		return (List<Status>) statuses.get(sequence);
	}

	/**
	 * Gives the value of the Ilda subdevice named `function` in the status, or null when the
	 * status does not carry it.
	 */
	private static Object call(Status status, String function) throws Exception {
		return status.containsParam(new SubDeviceId("Ilda", function)) ? status.getValue(new SubDeviceId("Ilda", function)) : null;
	}

	/**
	 * The comparison is by reference, so `previous` must be read before the action that loads the
	 * new sequence; an exception while polling just counts as not yet.
	 */
	private static Object waitNewSequence(String recipe, Object previous) throws Exception {
		waitFor(() -> {
			try {
				return sequence(recipe) != previous;
			} catch (Exception e) {
				return false;
			}
		});
		return sequence(recipe);
	}

	/** The first status of the last continuous scan started, once it is the scan with the mode's tag or value. */
	private static Status waitScan(String tag) throws Exception {
		// The scan matches when `tag` is among the first status's tags or equals its MODE value; a
		// missing sequence or empty status list throws inside the lambda and counts as not yet.
		waitFor(() -> {
			try {
				return sequence("StartContinuousFrap") != null && (statuses(sequence("StartContinuousFrap")).get(0).getTags().contains(tag)
						|| tag.equals(statuses(sequence("StartContinuousFrap")).get(0).getValue(MODE)));
			} catch (Exception e) {
				return false;
			}
		});
		// Read again after the wait, so the status returned is that of the sequence held at that
		// moment.
		return statuses(sequence("StartContinuousFrap")).get(0);
	}

	/**
	 * Local coordinates are turned into scene coordinates; the primary button is reported down for
	 * press and drag and up for release, with one click, as in a real gesture.
	 */
	private static void mouse(Node view, EventType<MouseEvent> type, double x, double y) {
		Point2D scene = view.localToScene(x, y);
		Event.fireEvent(view, new MouseEvent(type, scene.getX(), scene.getY(), 0, 0, MouseButton.PRIMARY, 1, false, false, false, false,
				type != MouseEvent.MOUSE_RELEASED, false, false, false, false, false, null));
	}

	/**
	 * Runs on the FX thread and takes the first control of the type whose graphic is a `FontIcon`
	 * with that icon code; the test fails if there is none.
	 */
	private static <T extends ButtonBase> T button(Node content, Class<T> type, Ikon icon) throws Exception {
		return fx(() -> find(content, type).stream().filter(b -> b.getGraphic() instanceof FontIcon f && f.getIconCode() == icon).findFirst().orElseThrow());
	}

	/** In ROI mode, press, drag and release on the preview add one rectangle, which fire on click sends to the controller. */
	@Test
	void rectangleDrawnOnThePreviewIsFired() throws Exception {
		// The first `TabPane` under the root of the scene `TestProgram.start` returns.
		TabPane tabs = find(TestProgram.start().getScene().getRoot(), TabPane.class).get(0);
		Tab tab = tabs.getTabs().stream().filter(t -> t.getText().equals("Acquisition")).findFirst().orElseThrow();
		// Remembered so the `finally` block can give the selection back.
		Tab before = fx(() -> tabs.getSelectionModel().getSelectedItem());
		MyImageView view = fx(() -> find(tab.getContent(), MyImageView.class).get(0));
		ToggleButton roiMode = button(tab.getContent(), ToggleButton.class, Ionicons.ION_CROP);
		Button removeAll = button(tab.getContent(), Button.class, Ionicons.ION_TRASH_A);
		ImageDisplayerBaseCtrl preview = TabSelecterCtrl.getPreAcqImgDisplayer();
		CameraDevice camera = AllDevices.getCamera("Camera1");
		// A snap from Camera1 gives the preview an image, needed to map view points to pixel
		// points.
		MdaImage image = SnapAndLiveCtrl.getCurrent().snap(List.of(camera), false).get(camera);
		try {
			fx(() -> {
				tabs.getSelectionModel().select(tab);
				roiMode.setSelected(true);
			});
			// `toPixelPoint` below uses the view size and the preview's image and viewport, so the
			// mouse events are only fired once all three are in place.
			waitFor(() -> preview.getImage() == image && view.getWidth() > 0 && preview.getViewport() != null);
			// Press at (40, 30), drag through (70, 50), release at (100, 80), all in one FX-thread
			// call.
			fx(() -> {
				mouse(view, MouseEvent.MOUSE_PRESSED, 40, 30);
				mouse(view, MouseEvent.MOUSE_DRAGGED, 70, 50);
				mouse(view, MouseEvent.MOUSE_RELEASED, 100, 80);
			});
			// Only the press and release points make corners; the drag point is not part of the
			// rectangle.
			PointDouble a = preview.toPixelPoint(view.getWidth(), view.getHeight(), 40, 30);
			PointDouble b = preview.toPixelPoint(view.getWidth(), view.getHeight(), 100, 80);
			assertEquals(1, frap.getFrapRois().size());
			assertEquals("Camera1", frap.getFrapRois().get(0).getCamera());
			// The four corners in order from the press corner: (ax, ay), (bx, ay), (bx, by), (ax,
			// by).
			assertEquals(List.of(a, new PointDouble(b.x, a.y), b, new PointDouble(a.x, b.y)), frap.getFrapRois().get(0).getRoi().getRealPoints());

			// Taken before the flash button fires, as `waitNewSequence` requires.
			Object previous = sequence("FireOnClick");
			fx(button(tab.getContent(), Button.class, Ionicons.ION_FLASH)::fire);
			List<Status> fired = statuses(waitNewSequence("FireOnClick", previous));
			// Two statuses: the first carries the ROI functions, the second is tagged BackUp.
			assertEquals(2, fired.size());
			// Each AddRoi entry maps key 0 to the ROI index; each AddPointToPointListRoi entry
			// maps 0 to that index and 1, 2 to the rounded corner, e.g. (12.4, 7.6) gives x 12, y
			// 8.
			int roi = (Integer) ((List<Map<Integer, Object>>) call(fired.get(0), "AddRoi")).get(0).get(0);
			List<Map<Integer, Object>> corners = new ArrayList<>();
			for (PointDouble p : frap.getFrapRois().get(0).getRoi().getRealPoints())
				corners.add(Map.of(0, roi, 1, (int) Math.round(p.x), 2, (int) Math.round(p.y)));
			assertEquals(corners, call(fired.get(0), "AddPointToPointListRoi"));
			assertTrue(fired.get(1).getTags().contains("BackUp"));
		} finally {
			// Removes all ROIs, leaves ROI mode and restores the tab even when an assertion
			// failed, so other tests find the UI as before.
			fx(() -> {
				removeAll.fire();
				roiMode.setSelected(false);
				tabs.getSelectionModel().select(before);
			});
		}
		// Outside `finally`, so it is only checked when the body passed.
		assertTrue(frap.getFrapRois().isEmpty());
	}

	@Test
	void continuousScanFollowsTheModeWhileImaging() throws Exception {
		Device mode = AllDevices.getDevice(MODE);
		Device duration = AllDevices.getDevice(new SubDeviceId("Ilda", "DurationExpected"));
		fx(() -> duration.setValue(5.0, false));
		// One point ROI at (7, 8) on Camera1.
		frap.setRois(List.of(new RoiCameraPosition("Camera1", new RoiDataPoint(7, 8), null)));
		// With imaging on, each mode change below starts a new continuous scan.
		AllDevices.getDeviceImagingManager().setImaging(true);
		try {
			fx(() -> mode.setValue("FRAP"));
			Status scan = waitScan("FRAP");
			// Entry 1 of the first Point entry is x, taken from the ROI point (7, 8).
			assertEquals(7, ((List<Map<Integer, Object>>) call(scan, "Point")).get(0).get(1));
			waitFor(() -> Objects.equals(controllerValue(duration.getIdentifier()), duration.getValue()));

			fx(() -> mode.setValue("Illumination"));
			scan = waitScan("Ilda_Illumination");
			// The Illumination scan points at (30000, 30000) with calibration index 0 on the ROI
			// index AddRoi declared, the same point the illumination generator gives in the last
			// test.
			assertEquals(Map.of(0, ((List<Map<Integer, Object>>) call(scan, "AddRoi")).get(0).get(0), 1, 30000, 2, 30000, 3, 0),
					((List<Map<Integer, Object>>) call(scan, "Point")).get(0));

			// No TIRF calibration is stored, so the TIRF scan runs without ROI.
			fx(() -> mode.setValue("TIRF"));
			waitScan("TIRF");
		} finally {
			// Read before imaging stops, so the wait sees the stop sequence that turning imaging
			// off loads.
			Object stop = sequence("StopContinuousFrap");
			AllDevices.getDeviceImagingManager().setImaging(false);
			waitNewSequence("StopContinuousFrap", stop);
			// Mode and ROIs go back to Off and empty for the other tests.
			fx(() -> mode.setValue("Off"));
			frap.setRois(List.of());
		}
	}

	@Test
	void frapHereJoystickMovesThePointWithinRangeInvertedAsConfigured() throws Exception {
		FrapHereDevice here = frap.getFrapHereDevice();
		// Restored at the end of the test.
		PointInt start = here.getValue();
		// The configuration is expected to invert Y and not X, which the moves below depend on.
		assertTrue(here.isYInversed());
		assertFalse(here.isXInversed());
		// The joystick is built on the FX thread and bound to the FrapHere device.
		FrapJoystick joystick = fx(() -> new FrapJoystick(here));
		fx(() -> here.setValue(new PointInt(100, 150)));
		// Down arrow1 from (100, 150) lowers y by 100 to 50.
		fx(() -> ((Button) joystick.lookup(".xyJoystickDown.arrow1")).fire());
		assertEquals(new PointInt(100, 50), here.getValue());
		// A second press from 50 stops at 0 rather than -50.
		fx(() -> ((Button) joystick.lookup(".xyJoystickDown.arrow1")).fire());
		assertEquals(new PointInt(100, 0), here.getValue());
		// From x 65000, right arrow2 stops at 65535, the top of the range.
		fx(() -> here.setValue(new PointInt(65000, 0)));
		fx(() -> ((Button) joystick.lookup(".xyJoystickRight.arrow2")).fire());
		assertEquals(new PointInt(65535, 0), here.getValue());
		// the point reaches the controller as the ILDA "FrapHere" function
		waitFor(() -> {
			try {
				// The controller holds the point as a list of one map, 0 to x and 1 to y; an
				// `AssertionError` from `controllerValue` before it arrives counts as not yet.
				return List.of(Map.of(0, 65535, 1, 0)).equals(controllerValue(new SubDeviceId("Ilda", "FrapHere")));
			} catch (AssertionError notSentYet) {
				return false;
			}
		});
		fx(() -> here.setValue(start));
	}

	@Test
	void roisBecomeScannerFunctionsAndIndexesAreReused() throws Exception {
		IldaFrapMode mode = frap.getFrap();
		int distance = mode.getInterpointDistanceValue();
		// The calibration index found for no image and an empty status, used in the expected
		// strings below.
		int calib = mode.getCalibrationIndex(null, new Status());
		Status status = AllDevices.getLocalDevicesStatus();
		// The ROI functions for index 7 are compared through their string form, with the
		// interpoint distance and calibration index filled in.
		List<RoiFrapFunction> ellipse = new RoiFrapParametersGeneratorSimple(status, null, mode,
				new RoiDataEllipse(new PointDouble(30, 40), new PointDouble(10, 20))).generateRoiFctList().getFrapFunctions(7);
		assertEquals("[InterpolationSize[(roiIndex, 7), (value, " + distance + ")], DensityIndex[(roiIndex, 7), (value, 1)], "
				+ "EllipseFull[(roiIndex, 7), (x, 10), (y, 20), (width, 20), (height, 20), (calibIndex, " + calib + ")]]", ellipse.toString());
		RoiDataPolygon polygon = new RoiDataPolygon();
		polygon.addRealPoint(new PointDouble(1, 2));
		polygon.addRealPoint(new PointDouble(3, 4));
		// `subList(2, 5)` skips the first two functions; each polygon point gives one
		// AddPointToPointListRoi, then AddPointListToRoi closes the list with the calibration
		// index.
		assertEquals("[AddPointToPointListRoi[(roiIndex, 2), (x, 1), (y, 2)], AddPointToPointListRoi[(roiIndex, 2), (x, 3), (y, 4)], "
				+ "AddPointListToRoi[(roiIndex, 2), (calibIndex, " + calib + ")]]",
				new RoiFrapParametersGeneratorSimple(status, null, mode, polygon).generateRoiFctList().getFrapFunctions(2).subList(2, 5).toString());
		// The first illumination generator, for parameters with no image, yields density 4 and a
		// Point at (30000, 30000) with calibration index 0 as its functions 1 and 2.
		assertEquals("[DensityIndex[(roiIndex, 1), (value, 4)], Point[(roiIndex, 1), (x, 30000), (y, 30000), (calibIndex, 0)]]",
				frap.getIllumination().getRoiParamGenerator(new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status)).get(0)
						.generateRoiFctList().getFrapFunctions(1).subList(1, 3).toString());
	}
}
