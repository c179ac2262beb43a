/*
 * Starts the whole test program once, then checks device behaviour end to end against the
 * simulated controller. It covers a field's value reaching the controller and coming back,
 * clamping, recipe buttons, recipes running side by side, auto-update, committed waits, and
 * closing, emulating and reinitialising a device at runtime. All tests share one running program
 * and its devices, so several put values back or remove listeners in finally blocks. Controller
 * values are checked through controllerHas, and results that arrive later are polled with waitFor.
 */
package basicElement.device;

import static main.application.TestProgram.controllerValue;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import java.time.Duration;
import java.util.List;
import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import main.application.Resources;
import main.application.TestProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The device panel's jobs on the simulated controller, through the running program. */
class DeviceJobsTest {
	private static final SubDeviceId LASER = new SubDeviceId("Laser488", "Power");
	/**
	 * The lamp intensity is the device whose limits are 0 and 100, as the clamping test asserts.
	 */
	private static final SubDeviceId INTENSITY = new SubDeviceId("Lamp", "Intensity");
	/**
	 * Kept so that waitForPanel can count the device fields in the program's scene.
	 */
	private static Stage stage;

	@BeforeAll
	static void start() throws Exception {
		stage = TestProgram.start();
	}

	static boolean controllerHas(SubDeviceId id, double value) {
		// The pattern match gives false when the controller holds no value or a non-number;
		// otherwise the doubles are compared exactly, so 42 and 42.0 match.
		return controllerValue(id) instanceof Number n && n.doubleValue() == value;
	}

	@Test
	void fieldValueIsSentToControllerAndReadBack() throws Exception {
		Device laser = AllDevices.getDevice(LASER);
		DeviceField<?> field = fx(() -> laser.createDeviceField());
		fx(field::synchronizeWithDevice);
		fx(() -> field.setValue(42.0));
		waitFor(() -> controllerHas(LASER, 42));

		// A change made on the controller side shows only once updateValueSync reads it back; the
		// field then holds 17.0 as a double, although the bridge was given the text "17".
		InscoperDeviceManagerV2.getBridge().setValue(LASER, "17");
		laser.updateValueSync();
		waitFor(() -> Objects.equals(17.0, field.getValue()));
	}

	@Test
	void fieldsFollowTheDeviceAgainAfterAWriteThatThrows() throws Exception {
		Device label = AllDevices.getDevice(new SubDeviceId("Info", "Label"));
		Device laser = AllDevices.getDevice(LASER);
		DeviceField<?> labelField = fx(() -> label.createDeviceField());
		DeviceField<?> laserField = fx(() -> laser.createDeviceField());
		// A listener that throws on every value change, so the writes below fail.
		Runnable reject = () -> {
			throw new IllegalStateException("rejected");
		};
		try {
			fx(() -> {
				labelField.synchronizeWithDevice();
				laserField.synchronizeWithDevice();
				label.addValueListener(reject);
				laser.addValueListener(reject);
				labelField.setValue("typed");
				// Firing the field's action sends the typed label to the device, and the throwing
				// listener makes that throw, as the test expects.
				assertThrows(IllegalStateException.class, () -> labelField.getFieldNode().fireEvent(new ActionEvent()));
				laserField.setValue(42.0);
				label.removeValueListener(reject);
				laser.removeValueListener(reject);
				// With the listeners removed, values set on the devices must reach both fields
				// again, showing that a failed write leaves no field detached from its device.
				label.setValue("set");
				laser.setValue(17.0);
			});
			assertEquals("set", fx(labelField::getValue));
			assertEquals(17.0, fx(laserField::getValue));
		} finally {
			// Runs even when an assertion fails, so the shared devices lose the throwing listener
			// and both fields are cleared for later tests.
			fx(() -> {
				label.removeValueListener(reject);
				laser.removeValueListener(reject);
				labelField.clear();
				laserField.clear();
			});
		}
	}

	@Test
	void outOfRangeNumberIsClampedToDeviceLimits() throws Exception {
		Device lamp = AllDevices.getDevice(INTENSITY);
		// 250 is clamped to the upper limit of 100, both locally and on the controller, and -3 is
		// clamped to the lower limit of 0.
		fx(() -> lamp.setValue(250.0));
		assertEquals(100.0, lamp.getValue());
		waitFor(() -> controllerHas(INTENSITY, 100));
		fx(() -> lamp.setValue(-3.0));
		assertEquals(0.0, lamp.getValue());
	}

	@Test
	void buttonRunsItsRecipeAndIsReadOnlyMeanwhile() throws Exception {
		// The Home recipe sends the current local stage position to the controller.
		SubDeviceId x = new SubDeviceId("Stage", "X");
		Device stageX = AllDevices.getDevice(x);
		// The false argument keeps the value local, as the assertFalse shows, so only the Home
		// recipe can send it.
		fx(() -> stageX.setValue(1234.5, false));
		assertFalse(controllerHas(x, 1234.5));

		ButtonDevice home = (ButtonDevice) AllDevices.getDevice(new SubDeviceId("Info", "Home"));
		Button button = (Button) fx(() -> home.createDeviceField().getFieldNode());
		// Firing and checking in one step reads isWritable before the recipe can finish.
		boolean readOnlyWhileRunning = fx(() -> {
			button.fire();
			return !home.isWritable();
		});
		assertTrue(readOnlyWhileRunning);
		waitFor(() -> controllerHas(x, 1234.5));
		// The button becomes writable again once the recipe is done.
		waitFor(home::isWritable);
	}

	@Test
	void aRecipeRunToItsEndLetsAnotherRecipeRunMeanwhile() throws Exception {
		// two seconds on the timer reset just before
		Status reset = new Status();
		reset.addTag("ResetRelativeTimer");
		Status wait = new Status();
		// The comment above gives two seconds, so this wait timer takes 2_000_000 in microseconds.
		wait.addParam(AllDevices.getWaitTimerSubDeviceId(0), 2_000_000);
		wait.addTag("WaitRelativeTimer");
		// The recipe, a reset step followed by a wait step, runs on its own thread so the test can
		// act while it waits.
		Thread waiting = new Thread(() -> {
			try {
				ReceipeUtils.doReceipe("Wait", List.of(new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, reset),
						new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, wait)), true);
			} catch (InscoperException e) {
				throw new IllegalStateException(e);
			}
		});
		waiting.start();
		// The 300 ms let the recipe reach its wait; stopping the camera's acquisition must leave
		// the Wait recipe running.
		Thread.sleep(300);
		ReceipeUtils.stopAcquisition(AllDevices.getCamera("Camera1"));
		assertTrue(waiting.isAlive());
		// The recipe is stopped by name, and join makes the test wait until the thread has ended.
		ReceipeUtils.stopAcquisition("Wait");
		waiting.join();
	}

	@Test
	void autoUpdatedDeviceFollowsTheController() throws Exception {
		SubDeviceId z = new SubDeviceId("Focus", "Z");
		try {
			// Unlike the first test, no updateValueSync is called: the device must pick up the
			// controller's value by itself.
			InscoperDeviceManagerV2.getBridge().setValue(z, "12.5");
			waitFor(() -> Objects.equals(12.5, AllDevices.getDevice(z).getValue()));
		} finally {
			// back in focus for the tests that read the camera
			InscoperDeviceManagerV2.getBridge().setValue(z, "0");
			waitFor(() -> Objects.equals(0.0, AllDevices.getDevice(z).getValue()));
		}
	}

	@Test
	void autoUpdateStoppedRightAfterItsStartEnds() {
		AutoUpdateDeviceService service = new AutoUpdateDeviceService(Resources.getMicroscopeConfig().getDeviceToUpdate());
		// Fails if start followed at once by stop blocks for more than 10 seconds;
		// assertTimeoutPreemptively runs the body on another thread and abandons it on timeout.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			service.start();
			service.stop();
		});
	}

	@Test
	void waitWithAPredicateLastsUntilACommittedValueIsSent() throws Exception {
		InscoperDeviceManagerV2 manager = AllDevices.getInscoperDeviceManager();
		Device lamp = AllDevices.getDevice(INTENSITY);
		// Twenty rounds, each with a different value from 1 to 20, so a wait that returned before
		// the send would leave a stale value on the controller.
		for (int intensity = 1; intensity <= 20; intensity++) {
			double value = intensity;
			fx(() -> lamp.setValue(value, false));
			// The value set locally with false is sent only by commitLocalValue; waitReady then
			// blocks until the device collection its predicate tests no longer contains the lamp.
			manager.commitLocalValue(lamp);
			manager.waitReady(devices -> !devices.contains(lamp));
			assertTrue(controllerHas(INTENSITY, value));
		}
	}

	private static void waitForPanel(java.util.function.IntPredicate fieldCount) throws InterruptedException {
		waitFor(() -> {
			try {
				// Counts the nodes with the deviceField style class; any exception counts as not
				// yet and lets waitFor try again.
				return fieldCount.test(fx(() -> stage.getScene().getRoot().lookupAll(".deviceField").size()));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	void deviceCanBeClosedInitialisedAndEmulatedAtRuntime() throws Exception {
		InscoperDeviceManagerV2 manager = AllDevices.getInscoperDeviceManager();
		// The field count before any change is the baseline the panel must return to.
		int fields = fx(() -> stage.getScene().getRoot().lookupAll(".deviceField").size());

		// Closing removes the device from AllDevices at once, while the panel loses its field only
		// later.
		manager.closeDevice("Lamp");
		assertNull(AllDevices.getDevice(INTENSITY));
		waitForPanel(n -> n < fields);

		manager.emulateDevice("Lamp");
		assertNotNull(AllDevices.getDevice(INTENSITY));
		assertTrue(manager.isEmulated(INTENSITY));
		waitForPanel(n -> n == fields);
		// Closed again so that initDevice starts from a closed device.
		manager.closeDevice("Lamp");

		manager.initDevice("Lamp");
		assertFalse(manager.isEmulated(INTENSITY));
		// read as at the start: the device holds the controller's value
		assertTrue(controllerHas(INTENSITY, ((Number) AllDevices.getDevice(INTENSITY).getValue()).doubleValue()));
		// A set after reinitialisation must reach the controller, showing the device is connected
		// to it again.
		fx(() -> AllDevices.getDevice(INTENSITY).setValue(64.0));
		waitFor(() -> controllerHas(INTENSITY, 64));
		waitForPanel(n -> n == fields);
	}
}
