package view.displaySettings;

import basicElement.displaySettings.ObjectiveMetadatas;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.logger.Logger;

import java.io.File;

import main.application.Resources;

import org.json.JSONObject;

/**
 * Objective metadata settings, read once from displaySettings/objectiveMetadata.json (none when
 * the file is missing or unreadable).
 */
public class ObjectiveMetadataView {
	private static final File FILE = new File(Resources.SETTINGS_DIR, "objectiveMetadata.json");
	private static ObjectiveMetadatas current;

	private ObjectiveMetadataView() {
	}

	public static synchronized ObjectiveMetadatas getCurrentMetadata() {
		if (current == null) {
			current = new ObjectiveMetadatas();
			if (FILE.isFile()) {
				try {
					current = new ObjectiveMetadatas(new JSONObject(FileUtils.readFile(FILE)));
				} catch (Exception e) {
					Logger.log(ELogLevel.LOG_ERROR, "Cannot read " + FILE + " : " + e.getMessage());
				}
			}
		}
		return current;
	}
}
