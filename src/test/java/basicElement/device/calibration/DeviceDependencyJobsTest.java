/*
 * Checks the shipped FocusZoom and LampZoom dependencies: setting the zoom moves focus and lamp on
 * the controller, an edited Alpha and a new reference made while auto update is off are applied,
 * saved and read back by a new manager, and the piecewise and linear-delta rules are checked
 * alone. Before each test the zoom, focus and lamp values and every dependency file are recorded
 * as restore actions. After each test auto update is switched on and the actions run in list
 * order: files first, then zoom, focus and lamp.
 */
package basicElement.device.calibration;

import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.EventDeviceDispatcher;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.receipe.paramGenerator.LinearDeltaInterpolation;
import basicElement.receipe.paramGenerator.LinearPiecewiseInterpolation;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.api.SubDeviceIdVector;
import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;
import com.inscoper.config.iis.param.LinearPiecewiseDependencyParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The shipped FocusZoom (linear delta) and LampZoom (piecewise) dependencies on the simulated controller. */
class DeviceDependencyJobsTest {
	private static final SubDeviceId ZOOM = new SubDeviceId("Zoom", "Factor");
	private static final SubDeviceId FOCUS = new SubDeviceId("Focus", "Z");
	private static final SubDeviceId LAMP = new SubDeviceId("Lamp", "Intensity");
	/**
	 * A new list for each test, as JUnit makes a new instance per test method by default.
	 */
	private final List<Runnable> restore = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
	}

	static DeviceDependencyManager manager(String name) {
		return AllDevices.getDeviceDependencyManagers().stream().filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * Reads the controller's current status for this id alone; true only for a number within 1e-6
	 * of `value`, and any exception becomes an `AssertionError`.
	 */
	static boolean controllerHas(SubDeviceId id, double value) {
		try {
			SubDeviceIdVector ids = new SubDeviceIdVector();
			ids.add(id);
			return InscoperDeviceManagerV2.getBridge().getCurrentStatus(ids).getValue(id) instanceof Number n && Math.abs(n.doubleValue() - value) < 1e-6;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Device values are set on the FX thread.
	 */
	static void set(SubDeviceId id, Object value) throws Exception {
		fx(() -> AllDevices.getDevice(id).setValue(value));
	}

	@BeforeEach
	void keepState() throws Exception {
		for (SubDeviceId id : List.of(ZOOM, FOCUS, LAMP)) {
			Object value = AllDevices.getDevice(id).getValue();
			// Appended in the order zoom, focus, lamp, so the zoom is restored before its targets.
			restore.add(() -> AllDevices.getDevice(id).setValue(value));
		}
		for (DeviceDependencyManager manager : AllDevices.getDeviceDependencyManagers()) {
			File file = manager.getCalibFile();
			byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			// File restores go to the front so they run before the device values, each followed by
			// a reload of the calibrations.
			restore.add(0, () -> {
				try {
					if (bytes == null)
						file.delete();
					else
						Files.write(file.toPath(), bytes);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				manager.reloadCalibs();
			});
		}
	}

	@AfterEach
	void restoreState() throws Exception {
		// Auto update is switched on first so restoring the zoom moves the targets.
		fx(() -> AllDevices.getDevice(new SubDeviceId("FocusZoom", "AutoUpdate")).setValue(true));
		for (Runnable r : restore) {
			// Each action runs on the FX thread, with a 300 ms pause after it.
			fx(r);
			// the targets follow the restored zoom before they are restored
			Thread.sleep(300);
		}
	}

	static LinearDeltaInterpolation focusZoomFunction() throws Exception {
		waitFor(() -> {
			try {
				return manager("FocusZoom").getCalibration(null, AllDevices.getLocalDevicesStatus()) != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// The FOCUS element of the FocusZoom calibration, once it exists.
		return (LinearDeltaInterpolation) manager("FocusZoom").getCalibration(null, AllDevices.getLocalDevicesStatus()).getElems().get(FOCUS);
	}

	@Test
	void changingTheDependencyDeviceMovesTheTargets() throws Exception {
		set(ZOOM, 2.0);
		LinearDeltaInterpolation fct = focusZoomFunction();
		// Focus follows targetRef + alpha × (zoom − interpolatorRef); the lamp, on the piecewise
		// LampZoom, reads 40 at zoom 2 and 70 at zoom 3.
		waitFor(() -> controllerHas(FOCUS, fct.targetRef + fct.alpha * (2 - fct.interpolatorRef)));
		waitFor(() -> controllerHas(LAMP, 40));
		set(ZOOM, 3.0);
		waitFor(() -> controllerHas(FOCUS, fct.targetRef + fct.alpha * (3 - fct.interpolatorRef)));
		waitFor(() -> controllerHas(LAMP, 70));
	}

	@Test
	void editedCoefficientsAndANewReferenceMoveTheTargetAndAreSavedAndReadBack() throws Exception {
		set(ZOOM, 3.0);
		LinearDeltaInterpolation fct = focusZoomFunction();
		double alpha = fct.alpha + 10;
		set(new SubDeviceId("FocusZoom", "Alpha"), alpha);
		// The function read earlier is updated in place, so waiting on its `alpha` shows the edit
		// was applied.
		waitFor(() -> fct.alpha == alpha);
		waitFor(() -> controllerHas(FOCUS, fct.targetRef + alpha * (3 - fct.interpolatorRef)));

		// auto update off: a manual move; switched on again it becomes the reference and is saved
		Device autoUpdate = AllDevices.getDevice(new SubDeviceId("FocusZoom", "AutoUpdate"));
		// With auto update off, the manual focus and zoom below do not move each other.
		fx(() -> autoUpdate.setValue(false));
		set(FOCUS, 123.5);
		set(ZOOM, 2.5);
		// Switched on again, focus 123.5 and zoom 2.5 become targetRef and interpolatorRef.
		fx(() -> autoUpdate.setValue(true));
		waitFor(() -> fct.targetRef == 123.5 && fct.interpolatorRef == 2.5);
		set(ZOOM, 3.5);
		// Zoom 3.5 gives 123.5 + alpha × (3.5 − 2.5) = 123.5 + alpha.
		waitFor(() -> controllerHas(FOCUS, 123.5 + alpha));

		DeviceDependencyManager manager = manager("FocusZoom");
		// A new manager with the same parameters reads the saved file back.
		DeviceDependencyManager restarted = new DeviceDependencyManager(manager.getParameters(), new EventDeviceDispatcher());
		LinearDeltaInterpolation read = (LinearDeltaInterpolation) restarted.getCalibration(null, AllDevices.getLocalDevicesStatus()).getElems().get(FOCUS);
		assertEquals(alpha, read.alpha);
		assertEquals(123.5, read.targetRef);
		assertEquals(2.5, read.interpolatorRef);
	}

	@Test
	void interpolationRules() throws Exception {
		JSONObject config = new JSONObject("{\"Name\": \"T\", \"Interpolator\": {\"DeviceId\": \"I\", \"SubDeviceId\": \"V\"},"
				+ "\"Targets\": [{\"DeviceId\": \"T\", \"SubDeviceId\": \"V\", \"HardwareName\": \"H\", \"AlphaName\": \"A\", \"TargetRefName\": \"TR\", \"InterpolatorRefName\": \"IR\"}]}");
		SubDeviceId interpolator = new SubDeviceId("I", "V");
		// piecewise: x {0,10,20} -> y {100,200,400}, straight lines past both ends
		LinearPiecewiseInterpolation piecewise = new LinearPiecewiseInterpolation(new LinearPiecewiseDependencyParameter(config),
				new double[] { 100, 200, 400 }, new double[] { 0, 10, 20 });
		// Pairs of x and expected y; 15 gives 300 between 200 and 400, and past the ends the lines
		// keep their slope of 10 per unit: -5 gives 50, 30 gives 600.
		double[][] cases = { { 15, 300 }, { 5, 150 }, { 10, 200 }, { 0, 100 }, { 20, 400 }, { -5, 50 }, { 30, 600 } };
		for (double[] c : cases) {
			Status status = new Status();
			status.addParam(interpolator, c[0]);
			assertEquals(c[1], (Double) piecewise.apply(status), 1e-9);
		}
		// linear delta: targetRef + alpha * (x - interpolatorRef)
		LinearDeltaInterpolation linear = new LinearDeltaInterpolation(new LinearDeltaDependencyParameter(config),
				new JSONObject().put("Alpha", 2).put("TargetRef", 5).put("InterpolatorRef", 1));
		Status status = new Status();
		status.addParam(interpolator, 4);
		// 5 + 2 × (4 − 1) = 11.
		assertEquals(11.0, linear.apply(status));
	}
}
