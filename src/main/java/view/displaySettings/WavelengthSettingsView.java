/*
 * Holds the settings as three lists kept in step by index: device identifier, device value and
 * wavelength pair. getCurrentSettings builds the single shared instance lazily under the class
 * lock. add and remove change all three lists together and rewrite the whole file.
 * getExcitationWavelengths matches the entries against a channel's elements. createView lists the
 * entries with remove buttons and adds the current value of a chosen device.
 */
package view.displaySettings;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.mda.summary.PresetChannel;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.Resources;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import test.configGenerator.device.data.SampleWavelength;

/**
 * Wavelength settings: the excitation/emission pair that a device value gives (a laser line, a
 * filter position), read once from displaySettings/wavelengths.json:
 * {"Wavelengths":[{"Device":{"DeviceId","SubDeviceId"},"Value":...,"Excitation":nm,"Emission":nm}]}.
 * The view adds the current value of a device with its wavelengths, or removes a setting; each
 * change is saved.
 */
public class WavelengthSettingsView {
	private static final File FILE = new File(Resources.SETTINGS_DIR, "wavelengths.json");
	private static WavelengthSettingsView current;

	/**
	 * These three lists must keep the same length and order, so every change touches all three.
	 */
	private final List<SubDeviceId> devices = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();
	private final List<SampleWavelength> wavelengths = new ArrayList<>();

	public static synchronized WavelengthSettingsView getCurrentSettings() {
		if (current == null) {
			current = new WavelengthSettingsView();
			if (FILE.isFile()) {
				try {
					JSONArray array = new JSONObject(FileUtils.readFile(FILE)).getJSONArray("Wavelengths");
					for (int i = 0; i < array.length(); i++) {
						JSONObject elem = array.getJSONObject(i);
						// Excitation and emission are read before any list grows, so an element
						// missing either stops loading before it is added. Elements read before a
						// failure stay loaded.
						SampleWavelength wavelength = new SampleWavelength(elem.getDouble("Excitation"), elem.getDouble("Emission"));
						current.devices.add(ConfigJsonConverter.getSubDeviceId(elem, "Device"));
						current.values.add(ConfigJsonConverter.getValue(elem, "Value"));
						current.wavelengths.add(wavelength);
					}
				} catch (Exception e) {
					Logger.log(ELogLevel.LOG_ERROR, "Cannot read " + FILE + " : " + e.getMessage());
				}
			}
		}
		return current;
	}

	/** The wavelengths of the used channel elements whose value matches a setting, in settings order. */
	public List<SampleWavelength> getExcitationWavelengths(PresetChannel channel) {
		List<SampleWavelength> res = new ArrayList<>();
		for (int i = 0; i < devices.size(); i++) {
			ChannelElement elem = channel.get(devices.get(i));
			if (elem != null && elem.isUsed() && sameValue(elem.getValue(), values.get(i)))
				res.add(wavelengths.get(i));
		}
		return res;
	}

	public void add(Device device, SampleWavelength wavelength) {
		devices.add(device.getIdentifier());
		// Stores the value the device reports when add is called.
		values.add(device.getValue());
		wavelengths.add(wavelength);
		save();
	}

	public void remove(int index) {
		// Removing shifts later entries down by one, so the indexes captured by remove buttons are
		// valid only until fill rebuilds them, which happens right after.
		devices.remove(index);
		values.remove(index);
		wavelengths.remove(index);
		save();
	}

	private void save() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < devices.size(); i++) {
			JSONObject elem = new JSONObject();
			elem.put("Device", ConfigJsonConverter.toJson(devices.get(i)));
			// Written as the raw object and read back with ConfigJsonConverter.getValue. sameValue
			// compares numbers as doubles, so 488 and 488.0 still match.
			elem.put("Value", values.get(i));
			elem.put("Excitation", wavelengths.get(i).excitation);
			elem.put("Emission", wavelengths.get(i).emission);
			array.put(elem);
		}
		FileUtils.saveFile(FILE, new JSONObject().put("Wavelengths", array).toString(4));
	}

	public Node createView() {
		VBox rows = new VBox(5);
		fill(rows);
		ComboBox<Device> device = new ComboBox<>();
		device.getItems().setAll(AllDevices.getAllAvailableDevices().stream().filter(Device::isVisibleInChannels).toList());
		// Defaults are 488 and 520, each from 0 to 2000 in steps of 1.
		Spinner<Double> excitation = new Spinner<>(0d, 2000d, 488d, 1d);
		Spinner<Double> emission = new Spinner<>(0d, 2000d, 520d, 1d);
		excitation.setEditable(true);
		emission.setEditable(true);
		Button add = new Button(null, new FontIcon(Ionicons.ION_PLUS));
		add.setOnAction(e -> {
			// Nothing happens while no device is chosen. The rows are rebuilt after each add so
			// the new entry shows.
			if (device.getValue() != null) {
				add(device.getValue(), new SampleWavelength(excitation.getValue(), emission.getValue()));
				fill(rows);
			}
		});
		return new VBox(5, rows, new HBox(5, new FontIcon(Ionicons.ION_LIGHTBULB), device, excitation, emission, add));
	}

	private void fill(VBox rows) {
		rows.getChildren().clear();
		for (int i = 0; i < devices.size(); i++) {
			// Copied into an effectively final local so the lambda captures this row's index.
			int index = i;
			// A device that can no longer be found shows under its stored identifier instead of
			// its name.
			Device device = AllDevices.getDevice(devices.get(i));
			Button remove = new Button(null, new FontIcon(Ionicons.ION_CLOSE));
			remove.setOnAction(e -> {
				remove(index);
				fill(rows);
			});
			rows.getChildren().add(new HBox(5, new Label((device == null ? devices.get(i) : device.getName()) + " = " + values.get(i)
					+ " : " + wavelengths.get(i).excitation + " / " + wavelengths.get(i).emission), remove));
		}
	}

	private static boolean sameValue(Object a, Object b) {
		// Numbers compare by double value, so Integer 488 matches Double 488.0. Anything else uses
		// Objects.equals, so two nulls match.
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		return Objects.equals(a, b);
	}
}
