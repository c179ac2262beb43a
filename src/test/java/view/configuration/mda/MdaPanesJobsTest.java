/*
 * Exercises the acquisition panes of the running program against the simulated controller. It
 * covers the time-lapse fields that derive one value from the other two, the position list with
 * its copies, moves and exposures, and the z-stack limits with the links between min, max, step,
 * count and range. It also covers the joystick pane and summaries round-tripped through JSON. All
 * tests share one MdaGlobalCtrl and touch its views on the FX thread. After a move they wait on
 * the controller's own values, and in a finally block they reset what they changed.
 */
package view.configuration.mda;

import static main.application.TestProgram.controller;
import static main.application.TestProgram.find;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.fxElement.SpinnerDoubleConverter;
import basicElement.fxElement.joystick.StageJoystick;
import basicElement.fxElement.joystick.ZJoystick;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.TimeSummary;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.fx.widgets.SpinnerInteger;

import controller.TabSelecterCtrl;
import controller.configuration.mda.ChannelDimensionCtrl;
import controller.configuration.mda.FocusCtrl;
import controller.configuration.mda.MdaGlobalCtrl;
import controller.configuration.mda.MultiPositionsCtrl;
import controller.configuration.mda.TimeCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import javafx.scene.control.Button;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The acquisition panes' jobs (time, positions, z-stack, joystick) on the simulated controller. */
class MdaPanesJobsTest {
	private static final SubDeviceId X = new SubDeviceId("Stage", "X");
	private static final SubDeviceId Y = new SubDeviceId("Stage", "Y");
	private static final SubDeviceId Z = new SubDeviceId("Focus", "Z");
	/**
	 * Fetched once for every test; each test resets the panes it changes.
	 */
	private static MdaGlobalCtrl mda;

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
		mda = TabSelecterCtrl.getMultiMdaCtrl();
		// The view is requested on the FX thread so that whatever it builds is built there.
		fx(mda::getView);
	}

	/**
	 * Sets the axis through the device registry, then polls the controller until it holds exactly
	 * that value, failing after about 10 s; the exact double comparison holds for the whole
	 * numbers used here.
	 */
	static void move(SubDeviceId id, double value) throws Exception {
		fx(() -> AllDevices.getDevice(id).setValue(value));
		waitFor(() -> controller(id) == value);
	}

	@Test
	void timeLapseComputesTheThirdValueAndGivesTheIntervalInMicroseconds() throws Exception {
		TimeCtrl ctrl = mda.getTime();
		TimeView view = (TimeView) ctrl.getView();
		try {
			fx(() -> {
				ctrl.getView().getHeader().usedProperty().set(true);
				view.interval.setTotalDuration(500);
				view.nbPoints.setValue(4);
			});
			// 500 ms × 4 points gives a total of 2000 ms.
			assertEquals(2000, view.totalTime.getTotalDuration());
			// the seconds field of the total duration
			fx(() -> ((SpinnerInteger) view.totalTime.getChildren().get(2)).getValueFactory().setValue(6));
			assertEquals(6000, view.totalTime.getTotalDuration());
			// With a 6 s total and 4 points, the interval becomes 6000 / 4 = 1500 ms while the
			// count stays at 4.
			assertEquals(1500, view.interval.getTotalDuration());
			assertEquals(4, ctrl.imageNbProperty().get());

			fx(() -> view.burstMode.setSelected(true));
			TimeSummary summary = ctrl.getSummary(true, false);
			// The summary gives the interval in microseconds, so 1500 ms is 1500000.
			assertEquals(1500000, summary.getInterval());
			assertEquals(4, summary.getImageNumber());
			assertTrue(summary.isBurstMode());

			fx(() -> {
				ctrl.reset();
				view.burstMode.setSelected(false);
				// Updating from a summary with a 250000 µs interval shows 250 ms, five points and
				// burst mode on.
				ctrl.update(new TimeSummary("t", 5, 1, 250000, true, true));
			});
			assertEquals(250, view.interval.getTotalDuration());
			assertEquals(5, (int) view.nbPoints.getValue());
			assertTrue(view.burstMode.isSelected());
		} finally {
			fx(() -> {
				ctrl.reset();
				view.burstMode.setSelected(false);
				ctrl.getView().getHeader().usedProperty().set(false);
			});
		}
	}

	@Test
	void timeLapseRecomputesTheOldestEditedValue() throws Exception {
		TimeCtrl ctrl = mda.getTime();
		TimeView view = (TimeView) ctrl.getView();
		try {
			fx(() -> {
				view.interval.setTotalDuration(500);
				view.nbPoints.setValue(4);
				view.totalTime.setTotalDuration(6000);
			});
			// interval is the oldest: total / number
			assertEquals(1500, view.interval.getTotalDuration());
			fx(() -> view.nbPoints.setValue(3));
			// A new count recomputes the interval again: 6000 / 3 = 2000 ms.
			assertEquals(2000, view.interval.getTotalDuration());
			fx(() -> view.interval.setTotalDuration(1000));
			// total is now the oldest: interval * number
			assertEquals(3000, view.totalTime.getTotalDuration());
			fx(() -> view.totalTime.setTotalDuration(10000));
			// number is now the oldest: total / interval
			assertEquals(10, (int) view.nbPoints.getValue());
			// 3600000 + 61001 ms is 1 h, 1 min, 1 s and 1 ms, so each of the four spinners shows
			// 1.
			fx(() -> view.interval.setTotalDuration(3600000 + 61001));
			assertEquals(List.of(1, 1, 1, 1), view.interval.getChildren().stream().map(n -> ((SpinnerInteger) n).getValue()).toList());
		} finally {
			fx(ctrl::reset);
		}
	}

	@Test
	void positionsAreRecordedCopiedVisitedAndRemoved() throws Exception {
		MultiPositionsCtrl ctrl = mda.getPositions();
		MultiPositionsView view = (MultiPositionsView) ctrl.getView();
		ChannelDimensionCtrl channels = mda.getChannels();
		try {
			move(X, 100);
			move(Y, -200);
			// Records the current stage position, (100, -200), as the first row, which counts as
			// one image.
			fx(ctrl::addNewElem);
			StagePoint point = view.getData().get(0);
			assertEquals(100, fx(() -> point.getValueDouble(X)));
			assertEquals(-200, fx(() -> point.getValueDouble(Y)));
			assertEquals(1, ctrl.imageNbProperty().get());

			fx(() -> ctrl.copy(point));
			StagePoint copy = view.getData().get(1);
			// the table builds the row's fields on the FX thread too
			assertEquals(100, fx(() -> copy.getValueDouble(X)));
			// The copy's own exposure flag is not shared with the original.
			fx(() -> copy.setCustomExposureUsed(true));
			assertFalse(point.isCustomExposureUsed());
			fx(() -> copy.setActive(false));
			assertEquals(2, view.getData().size());
			// An inactive row stays in the list but is not counted as an image.
			assertEquals(1, ctrl.imageNbProperty().get());

			move(X, 0);
			move(Y, 0);
			// Moving to the copy takes the stage from (0, 0) back to its recorded (100, -200).
			fx(() -> ctrl.moveTo(copy));
			waitFor(() -> controller(X) == 100 && controller(Y) == -200);

			fx(() -> ctrl.remove(copy));
			assertEquals(List.of(point), view.getData());

			// own exposure per channel camera, kept through the summary
			fx(() -> {
				channels.getView().getHeader().usedProperty().set(true);
				ChannelObjView channel = channels.addChannel();
				point.setCustomExposureUsed(true);
				point.getCustomExposure().put(channel, 5000.0);
			});
			// With one channel, the per-channel exposure array holds that channel's 5000.
			assertArrayEquals(new double[] { 5000 }, point.getData().getExposurePerChannel());
			MultiPositionsSummary summary = ctrl.getSummary(true, false);
			// Feeding the summary back through update keeps the exposure on the first channel.
			fx(() -> ctrl.update(summary));
			assertEquals(5000, view.getData().get(0).getCustomExposure().get(channels.getData().get(0)));

			// remove-all from the second page of the table
			List<Throwable> errors = new ArrayList<>();
			// 150 copies fill enough rows for page index 1 to be shown; any exceptions that JavaFX
			// hands to the FX thread's uncaught exception handler during removeAll are collected,
			// and then the old handler is put back.
			fx(() -> {
				List<StagePoint> points = new ArrayList<>();
				for (int i = 0; i < 150; i++)
					points.add(new StagePoint(view.getData().get(0)));
				ctrl.addData(points);
				view.pagination.setCurrentPageIndex(1);
				Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
				Thread.currentThread().setUncaughtExceptionHandler((t, e) -> errors.add(e));
				ctrl.removeAll();
				Thread.currentThread().setUncaughtExceptionHandler(handler);
			});
			assertEquals(List.of(), errors);
			assertEquals(0, ctrl.imageNbProperty().get());
		} finally {
			fx(() -> {
				ctrl.removeAll();
				channels.reset();
				channels.getView().getHeader().usedProperty().set(false);
			});
			move(X, 0);
			move(Y, 0);
		}
	}

	@Test
	void zStackReadsMovesAndRefusesValuesOutOfTheDeviceLimits() throws Exception {
		FocusCtrl ctrl = mda.getFocus();
		DeviceMinMaxDimensionView view = (DeviceMinMaxDimensionView) ctrl.getView();
		try {
			move(Z, 7);
			// Takes the current Z, 7, as the minimum; the view changes later, hence the wait.
			fx(ctrl::updateMinValue);
			waitFor(() -> view.getMinValue() == 7);
			// Moves Z to 3, which then becomes the maximum.
			fx(() -> ctrl.goToValue(3));
			waitFor(() -> controller(Z) == 3);
			fx(ctrl::updateMaxValue);
			waitFor(() -> view.getMaxValue() == 3);

			fx(() -> {
				ctrl.getView().getHeader().usedProperty().set(true);
				// A maximum of 20000 is refused by validation with an error message, while 11
				// passes and clears the message.
				view.setMaxValue(20000);
			});
			assertFalse(fx(ctrl::validate));
			assertNotNull(view.getErrorMessage());
			fx(() -> view.setMaxValue(11));
			assertTrue(fx(ctrl::validate));
			assertNull(view.getErrorMessage());
			FocusSummary summary = ctrl.getSummary(true, false);
			assertEquals(Z, summary.getDeviceId());
			assertEquals(7, summary.getMin());
			assertEquals(11, summary.getMax());
		} finally {
			fx(() -> {
				ctrl.reset();
				ctrl.getView().getHeader().usedProperty().set(false);
				// Validated again after the reset so that the pane's error message follows the
				// reset values.
				ctrl.validate();
			});
			move(Z, 0);
		}
	}

	@Test
	void zStackKeepsItsValuesConsistent() throws Exception {
		FocusCtrl ctrl = mda.getFocus();
		DeviceMinMaxDimensionView view = (DeviceMinMaxDimensionView) ctrl.getView();
		try {
			fx(() -> {
				view.setUseMinMax(true);
				view.setMinValue(0);
				view.setMaxValue(10);
				view.setStep(2);
			});
			// From 0 to 10 by 2 gives an average of 5, a range of 10 and 10 / 2 + 1 = 6 planes.
			assertEquals(5, view.getAverageValue());
			assertEquals(10, view.getRange());
			assertEquals(6, view.getNbValue());
			fx(() -> view.setNbValue(11));
			// Eleven planes over a range of 10 give a step of 10 / (11 - 1) = 1.
			assertEquals(1, view.getStep());
			// min above max is swapped
			fx(() -> view.setMinValue(12));
			// The swap is made by checkDimension, run here after the edit.
			fx(ctrl::checkDimension);
			assertEquals(10, view.getMinValue());
			assertEquals(12, view.getMaxValue());

			fx(() -> view.setStep(1));
			// From 10 to 12 by 1 gives 2 / 1 + 1 = 3 planes.
			assertEquals(3, view.getNbValue());

			fx(() -> {
				view.setUseMinMax(false);
				view.setAverage(20);
			});
			// Centred on 20, the range of 2 left from 10 to 12 is kept, which gives 19 to 21.
			assertEquals(19, view.getMinValue());
			assertEquals(21, view.getMaxValue());
			// the count is the oldest of step, count and range
			fx(() -> view.setRange(4));
			assertEquals(18, view.getMinValue());
			assertEquals(22, view.getMaxValue());
			// A range of 4 around 20 gives 18 to 22 and, with the step kept at 1, 4 / 1 + 1 = 5
			// planes.
			assertEquals(5, view.getNbValue());
			// then the step: a single plane keeps it
			fx(() -> view.setNbValue(1));
			assertEquals(1, view.getStep());
			// With a single plane the step stays at 1, and the minimum of 18 and the average of 20
			// are unchanged.
			assertEquals(18, view.getMinValue());
			assertEquals(20, view.getAverageValue());
		} finally {
			fx(() -> {
				ctrl.reset();
				// The reset puts min/max mode back on for the other tests.
				view.setUseMinMax(true);
			});
		}
	}

	@Test
	void joystickPaneMovesTheConfiguredAxes() throws Exception {
		XyzDimensionJoystickPane pane = fx(mda::getJoystickPane);
		try {
			StageJoystick stage = find(pane, StageJoystick.class).get(0);
			fx(((Button) stage.lookup("#xyJoystickRight"))::fire);
			waitFor(() -> controller(X) > 0);
			ZJoystick focus = find(pane, ZJoystick.class).get(0);
			fx(((Button) focus.lookup("#zJoystickUp"))::fire);
			waitFor(() -> controller(Z) > 0);
		} finally {
			move(X, 0);
			move(Z, 0);
		}
	}

	/** The joystick dropped when the pane is rebuilt no longer follows the stage. */
	@Test
	void joystickPaneRebuiltOnItsAxesLetsGoOfTheOldStageJoystick() throws Exception {
		XyzDimensionJoystickPane pane = fx(mda::getJoystickPane);
		// The first SpinnerDoubleConverter inside the stage joystick, taken before and after
		// updateAxis rebuilds the pane.
		SpinnerDoubleConverter oldX = find(find(pane, StageJoystick.class).get(0), SpinnerDoubleConverter.class).get(0);
		fx(() -> pane.updateAxis(mda.getAxisDimensions()));
		SpinnerDoubleConverter newX = find(find(pane, StageJoystick.class).get(0), SpinnerDoubleConverter.class).get(0);
		double before = oldX.getValue();
		try {
			move(X, 30);
			// The wait ends once the new spinner follows the move to 30; the old spinner must
			// still show the value it had.
			waitFor(() -> newX.getValue() != before);
			assertEquals(before, oldX.getValue());
		} finally {
			move(X, 0);
		}
	}

	@Test
	void joystickPressesMergedIntoOneMoveKeepTheirDirections() throws Exception {
		StageJoystick stage = find(fx(mda::getJoystickPane), StageJoystick.class).get(0);
		// holds the thread that runs the update callbacks, so the first press's update runs after the second press
		Semaphore hold = new Semaphore(0);
		AllDevices.getDevice(X).updateValue(hold::acquireUninterruptibly);
		try {
			fx(() -> {
				((Button) stage.lookup("#xyJoystickRight")).fire();
				((Button) stage.lookup("#xyJoystickUp")).fire();
			});
			hold.release();
			// Both directions survive the merge: right gives a positive X and up gives a negative
			// Y.
			waitFor(() -> controller(X) > 0 && controller(Y) < 0);
		} finally {
			// A second permit frees the held thread if the test failed before the first release.
			hold.release();
			move(X, 0);
			move(Y, 0);
		}
	}

	@Test
	void summariesGoThroughJson() throws Exception {
		TimeSummary time = new TimeSummary("t", 3, 1, 2000, true, false);
		// JSON similarity, not equals, compares the original with the summary rebuilt from its own
		// JSON.
		assertTrue(time.toJson().similar(new TimeSummary(time.toJson()).toJson()));

		FocusSummary focus = new FocusSummary("z", 3, true, Z, -2, 8, 2.5);
		focus.setReferenceMode(StackReferenceMode.CENTER);
		// Parsed from the JSON text, so the reading side sees only plain JSON values.
		FocusSummary focusBack = new FocusSummary(new JSONObject(focus.toJson().toString()));
		assertTrue(focus.toJson().similar(focusBack.toJson()));
		// The round trip yields 5 planes, not the 3 given to the constructor.
		assertEquals(5, focusBack.getImageNumber());

		ChannelDimensionCtrl channels = mda.getChannels();
		try {
			fx(() -> {
				channels.addChannel();
				channels.addChannel();
			});
			ChannelSummary summary = channels.getSummary(true, false);
			ChannelSummary back = new ChannelSummary(new JSONObject(summary.toJson().toString()));
			assertTrue(summary.toJson().similar(back.toJson()));
			// The two channels added give an image number of 2 after the round trip.
			assertEquals(2, back.getImageNumberImpl());
		} finally {
			fx(channels::reset);
		}
	}
}
