/*
 * Checks the Settings tab's unit choices through the running program: picking nanometres and
 * seconds relabels device fields, rescales the values they show, and is written to the
 * otherSettings file. The @BeforeAll start finds the Settings tab and collects its combo boxes;
 * index 0 chooses the length unit and index 1 the time unit. The test builds its own fields for
 * the stage X and camera exposure devices. In finally, it returns the units to µm and ms and the
 * devices to their earlier values.
 */
package view.displaySettings;

import static main.application.TestProgram.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.displaySettings.LengthUnit;
import basicElement.displaySettings.OtherDisplayParams;
import basicElement.displaySettings.TimeUnit;
import basicElement.fxElement.SpinnerDoubleConverter;
import basicElement.fxElement.deviceField.DeviceField;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.file.FileUtils;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TabPane;

import main.application.Resources;
import main.application.TestProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Settings tab of the running program: units. */
class SettingsTabTest {
	private static List<ComboBox<?>> combos;

	@BeforeAll
	static void start() throws Exception {
		TabPane tabs = TestProgram.find(TestProgram.start().getScene().getRoot(), TabPane.class).get(0);
		Node settings = tabs.getTabs().stream().filter(t -> t.getText().equals("Settings")).findFirst().orElseThrow().getContent();
		// The lookupAll order fixes which index is which combo box, and choose relies on it.
		combos = fx(() -> settings.lookupAll(".combo-box").stream().<ComboBox<?>>map(n -> (ComboBox<?>) n).toList());
	}

	/**
	 * The cast is unchecked: T is taken on trust to match the item type of the chosen combo box.
	 */
	@SuppressWarnings("unchecked")
	private static <T> void choose(int combo, T value) throws Exception {
		fx(() -> ((ComboBox<T>) combos.get(combo)).setValue(value));
	}

	private static String label(DeviceField<?> field) {
		// The field's text label is expected to be the first child of its label-and-field node.
		return ((Labeled) ((Parent) field.getLabelAndFieldNode()).getChildrenUnmodifiable().get(0)).getText();
	}

	private static double shown(DeviceField<?> field) {
		// Reads the value as shown in the current unit, not the device's raw value.
		return ((SpinnerDoubleConverter) field.getFieldNode()).getValueconverter().getDisplayedValue();
	}

	@Test
	void chosenUnitsChangeTheShownValuesAndUnits() throws Exception {
		Device x = AllDevices.getDevice(new SubDeviceId("Stage", "X"));
		Device exposure = AllDevices.getDevice(new SubDeviceId("Camera1", "Exposure"));
		Object xValue = x.getValue(), exposureValue = exposure.getValue();
		DeviceField<?> xField = fx(() -> x.createDeviceField());
		DeviceField<?> exposureField = fx(() -> exposure.createDeviceField());
		try {
			fx(() -> {
				xField.synchronizeWithDevice();
				exposureField.synchronizeWithDevice();
				// Worked numbers: X at 1500 shows as 1.5 in µm and 1500 in nm, and exposure at
				// 20000 shows as 20 in ms and 0.02 in s, so the test expects raw X in nm and raw
				// exposure in µs.
				x.setValue(1500.0, false);
				exposure.setValue(20000.0, false);
			});
			assertEquals("X (µm)", fx(() -> label(xField)));
			assertEquals(1.5, fx(() -> shown(xField)), 1e-9);
			assertEquals(20, fx(() -> shown(exposureField)), 1e-9);

			choose(0, LengthUnit.nm);
			choose(1, TimeUnit.sec);
			assertEquals("X (nm)", fx(() -> label(xField)));
			assertEquals(1500, fx(() -> shown(xField)), 1e-9);
			assertEquals("Exposure (s)", fx(() -> label(exposureField)));
			assertEquals(0.02, fx(() -> shown(exposureField)), 1e-9);
			// The choices must already be on disk once choose returns; the saved object is read
			// back from the settings folder.
			OtherDisplayParams saved = (OtherDisplayParams) FileUtils.readFileObj(new File(Resources.SETTINGS_DIR, "otherSettings"));
			assertEquals(LengthUnit.nm, saved.getDistanceUnit());
			assertEquals(TimeUnit.sec, saved.getTimeUnit());
		} finally {
			// Restores µm and ms, the units the first asserts expected, so later tests see the
			// starting state even when an assert fails.
			choose(0, LengthUnit.um);
			choose(1, TimeUnit.ms);
			fx(() -> {
				xField.clear();
				exposureField.clear();
				x.setValue(xValue, false);
				exposure.setValue(exposureValue, false);
			});
		}
	}
}
