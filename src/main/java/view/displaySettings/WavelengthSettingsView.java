package view.displaySettings;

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

import main.application.Resources;

import org.json.JSONArray;
import org.json.JSONObject;

import test.configGenerator.device.data.SampleWavelength;

/**
 * Wavelength settings: the excitation/emission pair that a device value gives (a laser line, a
 * filter position), read once from displaySettings/wavelengths.json:
 * {"Wavelengths":[{"Device":{"DeviceId","SubDeviceId"},"Value":...,"Excitation":nm,"Emission":nm}]}.
 */
public class WavelengthSettingsView {
	private static final File FILE = new File(Resources.SETTINGS_DIR, "wavelengths.json");
	private static WavelengthSettingsView current;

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

	private static boolean sameValue(Object a, Object b) {
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		return Objects.equals(a, b);
	}
}
