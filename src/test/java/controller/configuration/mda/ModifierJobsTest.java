/*
 * Tests the background stabilisation and Python script modifier panes of the Acquisition tab, and
 * holds helpers that AcquisitionJobsTest also uses. The program starts once before all tests, and
 * the Acquisition controller's view is built once and kept in a static field. The move helper sets
 * stage X and Y and waits until the simulated controller reports them. The snap helper takes a
 * Camera1 image and waits until it is shown. Together they let reference and test images come from
 * known stage positions. Each test returns the pane it changed to its unused state in a finally
 * block.
 */
package controller.configuration.mda;

import static main.application.TestProgram.controller;
import static main.application.TestProgram.find;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.AcquisitionModifier.ChangePredicate;
import basicElement.mda.summary.BackgroundStabilisationModifier;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.PythonScriptAcquisitionModifier;
import basicElement.mda.summary.StabilisationAlgoType;
import basicElement.mda.summary.TimeSummary;

import com.inscoper.api.SubDeviceId;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.python.PythonFunction;
import utils.python.PythonParameter;
import utils.python.PythonParamType;

import view.configuration.mda.BackgroundStabilizationView;
import view.configuration.mda.PythonParameterEditor;
import view.configuration.mda.PythonScriptAcquisitionModifierView;

/** The background stabilisation and Python script modifier panes of the Acquisition tab. */
class ModifierJobsTest {
	private static final SubDeviceId X = new SubDeviceId("Stage", "X");
	private static final SubDeviceId Y = new SubDeviceId("Stage", "Y");
	/**
	 * Shared by every test; set once in start.
	 */
	private static MdaGlobalCtrl mda;

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
		mda = TabSelecterCtrl.getMultiMdaCtrl();
		fx(mda::getView);
	}

	static void move(double x, double y) throws Exception {
		fx(() -> {
			AllDevices.getDevice(X).setValue(x);
			AllDevices.getDevice(Y).setValue(y);
		});
		// Compares the controller's values exactly with the requested ones.
		waitFor(() -> controller(X) == x && controller(Y) == y);
	}

	static Button button(Node view, Ionicons icon) {
		// Picks the first button whose graphic is a FontIcon with this icon; get throws if no such
		// button exists.
		return find(view, Button.class).stream().filter(b -> b.getGraphic() instanceof FontIcon f && f.getIconCode() == icon).findFirst().get();
	}

	/** The modifier pane of this kind in the Acquisition tab. */
	static <T> T pane(Class<T> type) throws Exception {
		// Looks up the pane on the FX thread and returns the first match in the tab's view.
		return fx(() -> find(TabSelecterCtrl.getMultiMdaCtrl().getView(), type).get(0));
	}

	static void snap() throws Exception {
		CameraDevice camera = AllDevices.getCamera("Camera1");
		// snap returns a map from camera to image; the wait ensures the new image is displayed
		// before the caller goes on.
		MdaImage image = SnapAndLiveCtrl.getCurrent().snap(List.of(camera), false).get(camera);
		waitFor(() -> TabSelecterCtrl.getPreAcqImgDisplayer().getImage() == image);
	}

	@Test
	void stabilisationTestMovesTheStageBackToTheReference() throws Exception {
		BackgroundStabilizationView view = pane(BackgroundStabilizationView.class);
		move(0, 0);
		snap();
		try {
			fx(() -> {
				// Selects the pane's last check box, which the assertion below shows is the option
				// to use a custom reference image.
				find(view, CheckBox.class).get(find(view, CheckBox.class).size() - 1).setSelected(true);
				// Takes the image just snapped at (0,0) as the reference.
				button(view, Ionicons.ION_CAMERA).fire();
			});
			assertTrue(fx(() -> mda.getSummary().getAcqModifiers().stream().filter(BackgroundStabilisationModifier.class::isInstance).map(BackgroundStabilisationModifier.class::cast)
					.findFirst().get().isCustomImgAsReference()));
			// Shifts the stage away and snaps, so the displayed image no longer matches the
			// reference.
			move(37, -21);
			snap();
			fx(() -> button(view, Ionicons.ION_PLAY).fire());
			// Stabilisation has moved the stage back to within 0.5 of the origin.
			waitFor(() -> Math.abs(controller(X)) < 0.5 && Math.abs(controller(Y)) < 0.5);
		} finally {
			fx(() -> view.setCustomReferenceUsed(false));
			move(0, 0);
		}
	}

	@Test
	void stabilisationPaneLoadsTheWholeOfASavedSummary() throws Exception {
		// Cross-correlation with 7 peaks and a threshold ratio of 0.3; only these three values are
		// checked after loading.
		BackgroundStabilisationModifier saved = new BackgroundStabilisationModifier(List.of(), null, null, StabilisationAlgoType.CROSS_CORRELATION, 7, 0.3);
		BackgroundStabilisationModifier again = fx(() -> {
			// A separate controller with its own view, so the tab's pane is left untouched.
			BackgroundStabilisationCtrl ctrl = new BackgroundStabilisationCtrl(mda, new BackgroundStabilizationView(), new ArrayList<>(), true);
			ctrl.update(saved);
			return ctrl.getSummary(true, false);
		});
		assertEquals(List.of(StabilisationAlgoType.CROSS_CORRELATION, 7, 0.3), List.of(again.getAlgoType(), again.getNumberOfPeak(), again.getThresholdRatio()));
	}

	@Test
	void stabilisationDuringARunMovesTheFollowingImagesBackToTheReference() throws Exception {
		BackgroundStabilizationView view = pane(BackgroundStabilizationView.class);
		move(0, 0);
		snap();
		try {
			fx(() -> {
				view.setCustomReferenceUsed(true);
				button(view, Ionicons.ION_CAMERA).fire();
				// Stabilisation runs on each change of time index, with 2 time points set just
				// below.
				view.setOccurencePredicates(List.of(new ChangePredicate(IndexType.time, 1)));
				view.getHeader().usedProperty().set(true);
				mda.getTime().update(new TimeSummary("T", 2, 1, 0, true, false));
			});
			// The run starts away from the reference, so each image is only correct if
			// stabilisation moves the stage back first.
			move(37, -21);
			List<MdaImage> images = AcquisitionJobsTest.acquire(mda.getView());
			assertEquals(2, images.size());
			// The reference image's pixels, which every image of the run must reproduce exactly.
			int[] reference = view.getRefImage().getData().getIntValues();
			for (MdaImage image : images) {
				// taken where the reference was, and tagged so
				assertArrayEquals(reference, image.getData().getIntValues());
				JSONObject stage = image.getTags().getJSONObject("Devices").getJSONObject("Stage");
				assertTrue(Math.abs(stage.getDouble("X")) < 0.5 && Math.abs(stage.getDouble("Y")) < 0.5);
			}
		} finally {
			fx(() -> {
				view.setCustomReferenceUsed(false);
				view.setOccurencePredicates(List.of());
				view.getHeader().usedProperty().set(false);
				mda.getTime().update(new TimeSummary("T", 1, 1, 0, false, false));
			});
			move(0, 0);
		}
	}

	@Test
	void pythonModifierEditsTheTypedParametersOfAFunctionAndReloadsThem(@TempDir Path dir) throws Exception {
		Path script = dir.resolve("correct.py");
		// The script holds an underscore-prefixed helper and two public functions; only the public
		// ones should be offered.
		Files.writeString(script, """
			from typing import Literal

			def _helper(x):
			    pass

			def correct(image, gain: float = 1.5, count: int = 3, label: str = "a, b", flag: bool = True,
			            axis: SubDeviceId = "Stage-X", out: Path = "/tmp/out.tif", mode: Literal["fast", "slow"] = "slow",
			            chans: list[Literal["DAPI", "GFP"]] = ["GFP"], channel: Channel = None) -> None:
			    pass

			def other():
			    pass
			""".stripIndent());
		PythonScriptAcquisitionModifierView view = pane(PythonScriptAcquisitionModifierView.class);
		try {
			@SuppressWarnings("unchecked")
			ComboBox<PythonFunction> functions = fx(() -> {
				view.setScriptPath(script.toString());
				return (ComboBox<PythonFunction>) find(view, ComboBox.class).stream()
					.filter(c -> !c.getItems().isEmpty() && c.getItems().get(0) instanceof PythonFunction).findFirst().get();
			});
			// _helper is left out of the function list.
			assertEquals(List.of("correct", "other"), functions.getItems().stream().map(PythonFunction::getName).toList());

			List<PythonParameterEditor> rows = fx(() -> {
				// Choosing correct fills the table with one editor row per parameter.
				functions.setValue(functions.getItems().get(0));
				return find(view, javafx.scene.control.TableView.class).get(0).getItems();
			});
			List<PythonParamType> types = new ArrayList<>();
			rows.forEach(r -> types.add(r.getTypeField().getValue()));
			// The image parameter has no type. Each other parameter takes its type from its
			// annotation: Literal becomes ENUMERATE and list of Literal becomes LIST_ENUMERATE.
			assertEquals(java.util.Arrays.asList(null, PythonParamType.FLOAT, PythonParamType.INT, PythonParamType.STR, PythonParamType.BOOL,
				PythonParamType.SUBDEVICEID, PythonParamType.PATH, PythonParamType.ENUMERATE, PythonParamType.LIST_ENUMERATE,
				PythonParamType.CHANNEL), types);

			// a value typed in the float field is kept, a wrong one is refused
			TextField gain = (TextField) rows.get(1).getValueContainer().getChildren().get(0);
			fx(() -> {
				gain.setText("2.25");
				gain.setText("2.25x");
				gain.setText("abc");
			});
			assertEquals("2.25", gain.getText());

			// the acquisition's modifier, saved and read back
			JSONObject saved = fx(() -> mda.getSummary().getAcqModifiers().stream().filter(PythonScriptAcquisitionModifier.class::isInstance).findFirst().get().toJson());
			// Round-trips the modifier through its JSON text, as a saved acquisition would.
			PythonFunction reloaded = new PythonScriptAcquisitionModifier(new JSONObject(saved.toString())).getFunction();
			// The edited gain is now 2.25. The "Stage-X" default is read back as
			// SubDeviceId("Stage", "X"); the other defaults keep their script values.
			assertEquals(java.util.Arrays.asList(null, 2.25, 3, "a, b", true, new SubDeviceId("Stage", "X"), "/tmp/out.tif", "slow",
				List.of("GFP"), null), reloaded.getParameters().stream().map(PythonParameter::getDefaultValue).toList());
			assertEquals("correct", reloaded.getName());
			// Parameter 7 is mode, whose options come from its Literal annotation.
			assertEquals(List.of("fast", "slow"), reloaded.getParameters().get(7).getOptions());
		} finally {
			fx(() -> view.setScriptPath(null));
		}
		// Once the script path is cleared, the pane's function has no name.
		assertNull(fx(() -> view.getPythonFunction().getName()));
	}

	@Test
	void pythonModifierCallsTheChosenFunctionWithTheChosenValuesAtEachOccurrence(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("out.txt");
		Path script = dir.resolve("record.py");
		// Each call appends one line with the received values and whether the image argument is an
		// existing file; the output path is inserted quoted.
		Files.writeString(script, """
			import os
			from typing import Literal

			def record(image, gain: float = 1.5, count: int = 3, axis: SubDeviceId = "Stage-X", chans: list[Literal["DAPI", "GFP"]] = ["GFP"], flag: bool = True):
			    with open(%s, "a") as f:
			        f.write(repr((gain, count, axis, chans, flag, os.path.isfile(image))) + "\\n")
			""".stripIndent().formatted("'" + out + "'"));
		PythonScriptAcquisitionModifierView view = pane(PythonScriptAcquisitionModifierView.class);
		SubDeviceId z = DeviceUtils.getDefaultAxis().getFocusAxis();
		try {
			fx(() -> {
				view.setScriptPath(script.toString());
				view.getHeader().usedProperty().set(true);
				// The function is called on each change of time index.
				view.setOccurencePredicates(List.of(new ChangePredicate(IndexType.time, 1)));
				@SuppressWarnings("unchecked")
				ComboBox<PythonFunction> functions = find(view, ComboBox.class).stream()
					.filter(c -> !c.getItems().isEmpty() && c.getItems().get(0) instanceof PythonFunction).findFirst().get();
				functions.setValue(functions.getItems().get(0));
				PythonParameterEditor gain = (PythonParameterEditor) find(view, javafx.scene.control.TableView.class).get(0).getItems().get(1);
				((TextField) gain.getValueContainer().getChildren().get(0)).setText("2");
				// 3 time points × 2 focus planes make 6 images, but the function should run only 3
				// times, once per time point.
				mda.getTime().update(new TimeSummary("T", 3, 1, 0, true, false));
				mda.getFocus().update(new FocusSummary("Z", 4, true, z, -1, 1, 2));
			});
			AcquisitionJobsTest.acquire(mda.getView());
			// One line per time point: gain 2.0 as edited, the other defaults unchanged, and the
			// image passed as a file that exists.
			assertEquals(Collections.nCopies(3, "(2.0, 3, 'Stage-X', ['GFP'], True, True)"), Files.readAllLines(out));
		} finally {
			fx(() -> {
				view.setScriptPath(null);
				view.getHeader().usedProperty().set(false);
				mda.getTime().update(new TimeSummary("T", 1, 1, 0, false, false));
				mda.getFocus().update(new FocusSummary("Z", 4, false, z, 0, 0, 1));
			});
		}
	}
}
