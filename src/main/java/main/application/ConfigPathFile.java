package main.application;

import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.MicroscopeConfigData;
import com.inscoper.utils.file.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One configuration of path.json. Keys: "InterfaceFile" (required), "ConfigFile" (the
 * controller's device file, default ControllerDevices.json beside the interface file), "Name"
 * (default the interface file name without extension), "ChannelsDirectory" (default
 * USER_DIR/channels) and "TirfCalibrationFile" (default none).
 */
public class ConfigPathFile {
	private static final String DEFAULT_CONFIG_FILE = "ControllerDevices.json";
	private final File interfaceFile;
	private final String name;
	private final String configFile;
	private final String channelsDirectory;
	private final File tirfCalibrationFile;

	public ConfigPathFile(JSONObject json) throws JSONException {
		interfaceFile = new File(json.getString("InterfaceFile"));
		String fileName = interfaceFile.getName();
		name = json.optString("Name", fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
		configFile = json.has("ConfigFile") ? json.getString("ConfigFile")
				: new File(interfaceFile.getAbsoluteFile().getParentFile(), DEFAULT_CONFIG_FILE).getPath();
		channelsDirectory = json.optString("ChannelsDirectory", Resources.CHANNELS_DIRECTORY_DEFAULT.getPath());
		tirfCalibrationFile = json.has("TirfCalibrationFile") ? new File(json.getString("TirfCalibrationFile")) : null;
	}

	public String getName() {
		return name;
	}

	/**
	 * Reads the interface file.
	 */
	public MicroscopeConfigData createMicroscopeConfiguration() throws Exception {
		return ConfigJsonConverter.createMicroscopeConfigData(new JSONObject(FileUtils.readFile(interfaceFile)));
	}

	/**
	 * The controller's device file, given to the device manager.
	 */
	public String getConfigFile() {
		return configFile;
	}

	public String getChannelsDirectory() {
		return channelsDirectory;
	}

	public File getTirfCalibrationFile() {
		return tirfCalibrationFile;
	}

	/**
	 * The name, shown by the configuration selector.
	 */
	@Override
	public String toString() {
		return name;
	}
}
