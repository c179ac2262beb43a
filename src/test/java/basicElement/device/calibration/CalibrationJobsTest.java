/*
 * Exercises calibrations: the TIRF calibration pointed, confirmed, read back by a new manager and
 * cancelled in the Calibration tab; wheel zoom on the preview and the linked TIRF view; the expert
 * toggle; formatting under a comma locale; the TIRF ellipse and circle models and the ring sampled
 * from them; and the mosaic and well-plate stage conversions and files. `openInCalibrationTab`
 * selects a manager's name in the tab's list, which starts calibrating, and returns the
 * calibration pane. UI tests end with Confirm or Cancel and wait for the pane to empty, and files
 * and static parameters they touch are restored in `finally`.
 */
package basicElement.device.calibration;

import static main.application.TestProgram.controllerValue;
import static main.application.TestProgram.find;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.device.IldaTirfMode;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.WellPlateCalibration;
import basicElement.device.calibration.tirf.TirfCalibration;
import basicElement.device.calibration.tirf.TirfCalibrationManager;
import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.joystick.XJoystickTirf;
import basicElement.fxElement.joystick.XYJoystickTirf;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;
import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import view.postAcquisition.mosaic.MyImageView;

/** TIRF calibration through the Calibration tab, the TIRF models and ring, and the stage calibrations. */
class CalibrationJobsTest {
	/**
	 * Fully qualified because `basicElement.device.Stage` is imported too.
	 */
	private static javafx.stage.Stage stage;

	@BeforeAll
	static void start() throws Exception {
		// The program's stage, whose scene root every UI lookup starts from.
		stage = TestProgram.start();
	}

	/**
	 * The first button whose text is exactly `text`; throws when there is none.
	 */
	static Button button(Node node, String text) {
		return find(node, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/**
	 * Relies on the Calibration tab being an `HBox` with the list of manager names as child 0 and
	 * the calibration pane as child 1; selecting a name must leave the manager calibrating.
	 */
	@SuppressWarnings("unchecked")
	static VBox openInCalibrationTab(CalibrationManager<?> manager) throws Exception {
		HBox box = (HBox) find(stage.getScene().getRoot(), TabPane.class).get(0).getTabs().stream().filter(t -> t.getText().equals("Calibration")).findFirst().orElseThrow().getContent();
		fx(() -> ((ListView<String>) box.getChildren().get(0)).getSelectionModel().select(manager.getName()));
		assertTrue(manager.isCalibrating());
		return (VBox) box.getChildren().get(1);
	}

	@Test
	void tirfCalibrationIsPointedConfirmedReadBackAfterRestartAndCancelled() throws Exception {
		TirfCalibrationManager manager = AllDevices.getFrap().getTirf().getTirfCalibManager();
		File file = manager.getCalibFile();
		// Null when no calibration file existed, so `finally` can delete what the test wrote.
		byte[] before = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		// A copy of the static parameters, put back in `finally`.
		Map<String, Object> staticBefore = new HashMap<>(TirfCalibrationManager.offsetAndGainParameters.getStaticParameters());
		try {
			VBox content = openInCalibrationTab(manager);
			Node view = content.getChildren().get(0);
			// 0.5 is used when no x gain is stored.
			double gain = (Double) staticBefore.getOrDefault(TirfCalibrationManager.GAIN_X, 0.5);
			// each press of the west point's right arrow moves it and points the laser there
			Button right = (Button) find(view, XJoystickTirf.class).get(0).lookup("#xyJoystickRight");
			// The coordinates read after each press come from the FrapHere device.
			fx(right::fire);
			PointInt first = AllDevices.getFrap().getFrapHereDevice().getValue();
			fx(right::fire);
			PointInt second = AllDevices.getFrap().getFrapHereDevice().getValue();
			// Each press moves x by 0.0015 × gain × 65535; for gain 0.5 that is about 49.15, so a
			// whole-number step of 49 or 50 passes within 1.01.
			assertEquals(0.0015 * gain * 65535, second.getX() - first.getX(), 1.01);
			assertEquals(first.getY(), second.getY());
			// The controller holds the pointed spot as a list of one map, 0 to x and 1 to y.
			waitFor(() -> List.of(Map.of(0, second.getX(), 1, second.getY())).equals(controllerValue(new SubDeviceId("Ilda", "FrapHere"))));

			// Confirm ends calibrating and the pane is emptied.
			fx(button(view, "Confirm")::fire);
			assertFalse(manager.isCalibrating());
			waitFor(() -> content.getChildren().isEmpty());
			Status status = AllDevices.getLocalDevicesStatus();
			// The confirmed calibration holds four points.
			TirfCalibration confirmed = manager.getCalibration(null, status);
			assertEquals(4, confirmed.getPoints().size());

			// a restart reads the calibration and its offset and gain (as doubles) back
			TirfCalibrationManager.offsetAndGainParameters.clearStaticParameter();
			// The static offset and gain were cleared first, so GAIN_X can only come back from
			// what the new manager reads.
			TirfCalibration reread = new TirfCalibrationManager("Ilda", manager.getCalibDiscriminantDevices()).getCalibration(null, status);
			assertEquals(gain, TirfCalibrationManager.offsetAndGainParameters.getStaticParameters().get(TirfCalibrationManager.GAIN_X));
			// 200 points over 360 degrees at 80 % depth, 1.8 degrees apart, point i at angle -π +
			// iπ/100.
			List<PointDouble> ring = AllDevices.getFrap().getTirf().generateRoi(reread, 360, 0, 0.8).getRealPoints();
			assertEquals(200, ring.size());
			// Every 37th point is checked: i = 0, 37, 74, 111, 148, 185.
			for (int i = 0; i < ring.size(); i += 37) {
				PointDouble model = confirmed.getUncalibratedOrbitalPoint(-Math.PI + i * Math.PI / 100, 0.8);
				// Each axis maps the model point as ((m − 0.5) × gain + offset + 0.5) × 65535;
				// with m 0.7, gain 0.5 and offset 0 that is 0.6 × 65535 = 39321.
				assertEquals(((model.x - 0.5) * confirmed.getGain().get(0) + confirmed.getOffset().get(0) + 0.5) * 65535, ring.get(i).x, 1e-6);
				assertEquals(((model.y - 0.5) * confirmed.getGain().get(1) + confirmed.getOffset().get(1) + 0.5) * 65535, ring.get(i).y, 1e-6);
			}

			// cancel leaves the saved calibration as it was
			byte[] saved = Files.readAllBytes(file.toPath());
			// The points are copied into new `PointDouble`s before the second session, so the
			// later comparison uses the confirmed values.
			List<PointDouble> points = confirmed.getPoints().stream().map(p -> new PointDouble(p.x, p.y)).toList();
			view = openInCalibrationTab(manager).getChildren().get(0);
			Button left = (Button) find(view, XJoystickTirf.class).get(0).lookup("#xyJoystickLeft");
			// A move in the new session that Cancel must throw away, as must the gain move below.
			fx(left::fire);
			// the gain (expert) joystick
			fx(((Button) find(view, XYJoystickTirf.class).get(1).lookup("#xyJoystickRight1"))::fire);
			fx(button(view, "Cancel")::fire);
			assertFalse(manager.isCalibrating());
			// The file on disk is byte for byte what Confirm wrote.
			assertArrayEquals(saved, Files.readAllBytes(file.toPath()));
			for (int i = 0; i < points.size(); i++)
				assertEquals(points.get(i).x, manager.getCalibration(null, status).getPoints().get(i).x);
			// The stored gain is not changed by the cancelled gain move.
			assertEquals(gain, manager.getStaticParameters().getStaticParameters().get(TirfCalibrationManager.GAIN_X));
		} finally {
			// Deletes the file if there was none before the test, else writes the old bytes back.
			if (before == null)
				file.delete();
			else
				Files.write(file.toPath(), before);
			// Reloaded so the manager drops what the test saved.
			manager.reloadCalibs();
			TirfCalibrationManager.offsetAndGainParameters.clearStaticParameter();
			TirfCalibrationManager.offsetAndGainParameters.getStaticParameters().putAll(staticBefore);
		}
	}

	/**
	 * Waits for the view to be laid out, then fires one scroll at (50, 50) with a vertical delta
	 * and total delta of 40, standing for one wheel notch.
	 */
	static void scroll(ZoomableImageView view) throws Exception {
		waitFor(() -> view.getWidth() > 0);
		fx(() -> Event.fireEvent(view, new ScrollEvent(ScrollEvent.SCROLL, 50, 50, 50, 50, false, false, false, false, false, false, 0, 40, 0, 40,
				ScrollEvent.HorizontalTextScrollUnits.NONE, 0, ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null)));
	}

	@Test
	void oneWheelNotchZoomsOnceOnThePreviewAndTheLinkedTirfView() throws Exception {
		TirfCalibrationManager manager = AllDevices.getFrap().getTirf().getTirfCalibManager();
		ImageDisplayerBaseCtrl preview = TabSelecterCtrl.getPreAcqImgDisplayer();
		VBox content = openInCalibrationTab(manager);
		Node view = content.getChildren().get(0);
		try {
			// A snap from Camera1 puts an image on the preview for the viewport to apply to.
			MdaImage image = SnapAndLiveCtrl.getCurrent().snap(List.of(AllDevices.getCamera("Camera1")), false).values().iterator().next();
			waitFor(() -> preview.getImage("Camera1") == image);
			// Starts from the full image, a 1 × 1 viewport.
			fx(() -> preview.setViewport(new Viewport(0, 0, 1, 1)));
			scroll(find(TestProgram.tab("Acquisition"), MyImageView.class).get(0));
			Viewport once = preview.getViewport();
			// One notch divides the smaller side by 1.5: 1 becomes 0.6667.
			assertEquals(1 / 1.5, Math.min(once.getWidth(), once.getHeight()), 1e-9);

			// Switches to the Calibration tab before scrolling in the TIRF view.
			TestProgram.tab("Calibration");
			scroll(find(view, ZoomableImageView.class).get(0));
			// The TIRF view shares the preview's viewport and one notch zooms it once: 0.6667
			// becomes 0.4444, not 0.2963 as two zooms would give.
			assertEquals(once.getWidth() / 1.5, preview.getViewport().getWidth(), 1e-9);
			assertEquals(once.getHeight() / 1.5, preview.getViewport().getHeight(), 1e-9);
		} finally {
			// Cancel ends calibrating and the full viewport is restored, whatever the body did.
			fx(button(view, "Cancel")::fire);
			waitFor(() -> content.getChildren().isEmpty());
			fx(() -> preview.setViewport(new Viewport(0, 0, 1, 1)));
		}
	}

	@Test
	void headerToggleShowsTheExpertOnlyTirfJoysticks() throws Exception {
		// The header's expert toggle, recognised by its wrench icon.
		ToggleButton expert = find(stage.getScene().getRoot(), ToggleButton.class).stream()
				.filter(b -> b.getGraphic() instanceof FontIcon icon && icon.getIconCode() == Ionicons.ION_WRENCH).findFirst().orElseThrow();
		VBox content = openInCalibrationTab(AllDevices.getFrap().getTirf().getTirfCalibManager());
		Node view = content.getChildren().get(0);
		// The second `XYJoystickTirf` in the pane is the gain joystick, shown only in expert mode.
		XYJoystickTirf gain = find(view, XYJoystickTirf.class).get(1);
		boolean before = expert.isSelected();
		try {
			// Firing twice checks both directions, whatever the starting state, and leaves the
			// toggle as it was.
			fx(expert::fire);
			assertEquals(!before, gain.isVisible());
			fx(expert::fire);
			assertEquals(before, gain.isVisible());
		} finally {
			fx(button(view, "Cancel")::fire);
			waitFor(() -> content.getChildren().isEmpty());
		}
	}

	@Test
	void tirfCalibrationShowsOffsetAndGainWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale locale = Locale.getDefault();
		// The French locale uses a comma as decimal separator.
		Locale.setDefault(Locale.FRANCE);
		try {
			VBox content = openInCalibrationTab(AllDevices.getFrap().getTirf().getTirfCalibManager());
			Node view = content.getChildren().get(0);
			// Exactly two texts, offset and gain, must still read as "(a.b, c.d)%" with a dot.
			assertEquals(2, find(view, Text.class).stream().filter(t -> t.getText().matches("\\(-?\\d+\\.\\d+, -?\\d+\\.\\d+\\)%")).count());
			fx(button(view, "Cancel")::fire);
			waitFor(() -> content.getChildren().isEmpty());
		} finally {
			// The default locale is put back even when the test fails.
			Locale.setDefault(locale);
		}
	}

	static double sq(double v) {
		return v * v;
	}

	/**
	 * Takes x, y pairs; an odd count makes the last `xy[i + 1]` run past the end of the array.
	 */
	static TirfCalibration calibration(double... xy) {
		TirfCalibration calib = new TirfCalibration();
		for (int i = 0; i < xy.length; i += 2)
			calib.addPoint(new PointDouble(xy[i], xy[i + 1]));
		return calib;
	}

	@Test
	void tirfModelsFitTheirPointsAndTheRingIsSampledOverTheArc() {
		// 4 points: the ellipse with axes along x and y through N, S, W, E (centre (0.5,0.4), half-axes 0.3, 0.2)
		TirfCalibration aligned = calibration(0.5, 0.2, 0.5, 0.6, 0.2, 0.4, 0.8, 0.4);
		// 5 points: an ellipse turned by 30 degrees (centre (0.5,0.5), half-axes 0.3, 0.15)
		double phi = Math.PI / 6;
		TirfCalibration generic = new TirfCalibration();
		for (double s : new double[] { 0, 1, 2, 3, 4.5 })
			generic.addPoint(new PointDouble(0.5 + 0.3 * Math.cos(s) * Math.cos(phi) - 0.15 * Math.sin(s) * Math.sin(phi),
					0.5 + 0.3 * Math.cos(s) * Math.sin(phi) + 0.15 * Math.sin(s) * Math.cos(phi)));
		// 3 points: the circle of centre (0.5,0.5) and radius 0.25
		TirfCalibration circle = calibration(0.75, 0.5, 0.5, 0.25, 0.25, 0.5);
		// the aligned ellipse's points moved to centre (0,0)
		TirfCalibration aboutOrigin = calibration(0, -0.2, 0, 0.2, -0.3, 0, 0.3, 0);
		// 16 angles, from -π in steps of 0.4, each at full and half depth.
		for (double t = -Math.PI; t < Math.PI; t += 0.4) {
			for (double ratio : new double[] { 1, 0.5 }) {
				// `ratio` scales the ellipse about its centre, so the normalised squared distance
				// must equal ratio².
				PointDouble p = aligned.getUncalibratedOrbitalPoint(t, ratio);
				assertEquals(ratio * ratio, sq((p.x - 0.5) / 0.3) + sq((p.y - 0.4) / 0.2), 1e-6);
				// The same ellipse moved to the origin fits in the same way.
				p = aboutOrigin.getUncalibratedOrbitalPoint(t, ratio);
				assertEquals(ratio * ratio, sq(p.x / 0.3) + sq(p.y / 0.2), 1e-6);
				// The point is turned back by phi before the axis test.
				p = generic.getUncalibratedOrbitalPoint(t, ratio);
				double dx = p.x - 0.5, dy = p.y - 0.5;
				assertEquals(ratio * ratio, sq((dx * Math.cos(phi) + dy * Math.sin(phi)) / 0.3) + sq((-dx * Math.sin(phi) + dy * Math.cos(phi)) / 0.15), 1e-6);
				// For the circle the distance to the centre is ratio × 0.25.
				p = circle.getUncalibratedOrbitalPoint(t, ratio);
				assertEquals(ratio * 0.25, Math.hypot(p.x - 0.5, p.y - 0.5), 1e-6);
			}
		}
		// a quarter arc from 45 degrees at 50 % depth: 50 points from 0 to 90 degrees, end excluded
		IldaTirfMode tirf = AllDevices.getFrap().getTirf();
		// 90 degrees gives 50 points, 1.8 degrees apart as in the 360-degree ring with 200 points.
		List<PointDouble> ring = tirf.generateRoi(aligned, 90, 45, 0.5).getRealPoints();
		assertEquals(50, ring.size());
		for (int i : new int[] { 0, 49 }) {
			// Point i is the calibrated point at i × 1.8 degrees, so point 49 sits at 88.2 degrees
			// and 90 is left out; ring coordinates are those times 65535.
			PointDouble expected = aligned.getOrbitalPoint(Math.toRadians(i * 90.0 / 50), 0.5);
			assertEquals(expected.x * 65535, ring.get(i).x, 1e-6);
			assertEquals(expected.y * 65535, ring.get(i).y, 1e-6);
		}
	}

	@Test
	void aTirfCalibrationWhosePotatoidCannotBeFittedSaysSo() {
		// 6 points, one of them twice, so two points lie at the same angle from the centre
		TirfCalibration twice = calibration(0.75, 0.5, 0.75, 0.5, 0.5, 0.75, 0.25, 0.5, 0.5, 0.25, 0.6, 0.6);
		// The fit fails on the first call with an `IllegalArgumentException`.
		assertThrows(IllegalArgumentException.class, () -> twice.getUncalibratedOrbitalPoint(0, 1));
	}

	/**
	 * Both coordinates must match within 1e-9.
	 */
	static void assertPoint(double x, double y, PointDouble p) {
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
	}

	@Test
	void stageCalibrationsConvertAndAreReadBackPerStageIncludingFormerClassNames() throws Exception {
		// mosaic: swap, then a quarter turn; about an origin the origin stays fixed
		MosaicCalibration mosaic = new MosaicCalibration(Math.PI / 2, true, 2.5);
		// Swapping (1, 2) gives (2, 1), and the quarter turn sends (x, y) to (-y, x): (-1, 2); the
		// 2.5 scale does not enter these results.
		assertPoint(-1, 2, mosaic.convert(1, 2));
		// The inverse gives the original (1, 2) back.
		assertPoint(1, 2, mosaic.convertInv(-1, 2));
		// Relative to the origin (10, 10), the point (11, 12) is (1, 2), which maps to (-1, 2) and
		// is added back: (9, 12).
		assertPoint(9, 12, mosaic.convert(new PointDouble(10, 10), new PointDouble(11, 12)));
		// well plate: swap, then sign flips
		WellPlateCalibration plate = new WellPlateCalibration(true, false, true);
		// Swapping gives (2, 1), then x changes sign: (-2, 1).
		assertPoint(-2, 1, plate.convert(1, 2));
		assertPoint(1, 2, plate.convertInv(-2, 1));

		// minus a quarter turn, like three quarters, sends x to -y
		MosaicCalibration minusQuarter = new MosaicCalibration(-Math.PI / 2, false, 1);
		// The turn by -π/2 sends (x, y) to (y, -x): (1, 2) gives (2, -1).
		assertPoint(2, -1, minusQuarter.convert(1, 2));
		assertTrue(minusQuarter.isYAxisInversed() && !minusQuarter.isXAxisInversed());

		// A new name for each run, so the files written here match no existing calibration.
		String name = "TestStage" + System.nanoTime();
		// The mosaic calibration is saved under the bare name and the well-plate one under name +
		// "_wellPlate"; both are deleted in `finally`.
		File mosaicFile = new File(Resources.STAGE_CALIB_DIR, name);
		File plateFile = new File(Resources.STAGE_CALIB_DIR, name + "_wellPlate");
		try {
			Resources.saveCalibration(name, mosaic);
			Resources.saveCalibration(name, plate);
			JSONObject axis = new JSONObject().put("DeviceId", "Stage").put("SubDeviceId", "X");
			// A stage built from a config with that name reads both calibrations back, as after a
			// restart.
			Stage restarted = new Stage(new JSONObject(), new JSONObject().put("Name", name).put("xAxis", axis).put("yAxis", axis));
			MosaicCalibration read = restarted.getCalibManager().getCalibration(null, null);
			// The read-back angle and scale are compared exactly.
			assertEquals(Math.PI / 2, read.getTheta());
			assertTrue(read.isMirror());
			assertEquals(2.5, read.getStaticScale());
			assertTrue(restarted.getWellPlateCalib().isxInversed() && restarted.getWellPlateCalib().isXyMirror());
			assertFalse(restarted.getWellPlateCalib().isyInversed());

			// the same calibration written under a former class name
			String bytes = new String(Files.readAllBytes(mosaicFile.toPath()), StandardCharsets.ISO_8859_1);
			String former = bytes.replace("7basicElement.device.calibration.stage.MosaicCalibration", "$basicElement.device.StageCalibration");
			// Fails if the class name was not found, which would make the read below prove
			// nothing.
			assertFalse(bytes.equals(former));
			Files.write(mosaicFile.toPath(), former.getBytes(StandardCharsets.ISO_8859_1));
			// The file with the former class name must still read as the same mosaic calibration.
			read = Resources.getMosaicCalibration(name);
			assertEquals(Math.PI / 2, read.getTheta());
			assertEquals(2.5, read.getStaticScale());
		} finally {
			mosaicFile.delete();
			plateFile.delete();
		}
	}
}
