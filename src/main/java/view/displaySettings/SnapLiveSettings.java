package view.displaySettings;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.logger.Logger;

import java.io.File;

import main.application.Resources;

import org.json.JSONObject;

/**
 * Snap and live settings, read once from displaySettings/snapLiveSettings.json
 * ({"SnapSaveDir", "LiveMaxFps"}); by default snaps go to the snaps folder and live shows at most
 * 30 images per second.
 */
public class SnapLiveSettings {
	private static final File FILE = new File(Resources.SETTINGS_DIR, "snapLiveSettings.json");
	private static SnapLiveSettings current;

	private String snapSaveDir = Resources.SNAP_DIRECTORY_PATH;
	private int liveMaxFps = 30;

	public static synchronized SnapLiveSettings get() {
		if (current == null) {
			current = new SnapLiveSettings();
			if (FILE.isFile()) {
				try {
					JSONObject json = new JSONObject(FileUtils.readFile(FILE));
					current.snapSaveDir = json.optString("SnapSaveDir", current.snapSaveDir);
					current.liveMaxFps = Math.max(1, json.optInt("LiveMaxFps", current.liveMaxFps));
				} catch (Exception e) {
					Logger.log(ELogLevel.LOG_ERROR, "Cannot read " + FILE + " : " + e.getMessage());
				}
			}
		}
		return current;
	}

	public String getSnapSaveDir() {
		return snapSaveDir;
	}

	public int getLiveMaxFps() {
		return liveMaxFps;
	}
}
