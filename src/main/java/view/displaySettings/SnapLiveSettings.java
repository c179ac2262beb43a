/*
 * Keeps one shared instance, built lazily by get() under the class lock. It starts from the
 * defaults and takes each key found in the JSON file. Each setter stores the value and rewrites
 * the whole file at once. createView builds the editing controls. createFolderField is static, so
 * any caller can reuse it with its own setter.
 */
package view.displaySettings;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.logger.Logger;

import java.io.File;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.stage.DirectoryChooser;

import main.application.Resources;

import org.json.JSONObject;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Snap and live settings, read once from displaySettings/snapLiveSettings.json
 * ({"SnapSaveDir", "LiveMaxFps"}); by default snaps go to the snaps folder and live shows at most
 * 30 images per second. Each change is saved.
 */
public class SnapLiveSettings {
	private static final File FILE = new File(Resources.SETTINGS_DIR, "snapLiveSettings.json");
	private static SnapLiveSettings current;

	/**
	 * These defaults are kept when the file is missing or unreadable, or when it lacks the key.
	 */
	private String snapSaveDir = Resources.SNAP_DIRECTORY_PATH;
	private int liveMaxFps = 30;

	public static synchronized SnapLiveSettings get() {
		if (current == null) {
			current = new SnapLiveSettings();
			if (FILE.isFile()) {
				try {
					JSONObject json = new JSONObject(FileUtils.readFile(FILE));
					current.snapSaveDir = json.optString("SnapSaveDir", current.snapSaveDir);
					// Clamped to at least 1, so 0 or a negative value reads as 1. A value optInt
					// cannot read as an int falls back to the current default.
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

	public void setSnapSaveDir(String snapSaveDir) {
		this.snapSaveDir = snapSaveDir;
		save();
	}

	public void setLiveMaxFps(int liveMaxFps) {
		// Same lower bound as on load: for example, 0 is saved as 1.
		this.liveMaxFps = Math.max(1, liveMaxFps);
		save();
	}

	private void save() {
		JSONObject json = new JSONObject();
		json.put("SnapSaveDir", snapSaveDir);
		json.put("LiveMaxFps", liveMaxFps);
		FileUtils.saveFile(FILE, json.toString(4));
	}

	/** Snap folder (typed, or chosen with the folder button) and live max fps. */
	public Node createView() {
		Spinner<Integer> fps = new Spinner<>(1, 1000, liveMaxFps);
		fps.setEditable(true);
		// Every spinner change is saved at once, so each arrow click rewrites the file.
		fps.valueProperty().addListener((obs, ov, nv) -> setLiveMaxFps(nv));
		return new HBox(5, new FontIcon(Ionicons.ION_CAMERA), createFolderField(snapSaveDir, this::setSnapSaveDir), new FontIcon(Ionicons.ION_SPEEDOMETER), fps);
	}

	/** A folder typed (taken on Enter or when the field is left) or chosen with the folder button. */
	public static HBox createFolderField(String path, Consumer<String> set) {
		TextField folder = new TextField(path);
		folder.setPrefColumnCount(30);
		// Enter and losing focus both pass the text, so the setter may receive the same text
		// twice. The text is passed unchecked and need not name an existing folder.
		folder.setOnAction(e -> set.accept(folder.getText()));
		folder.focusedProperty().addListener((obs, ov, focused) -> {
			if (!focused)
				set.accept(folder.getText());
		});
		Button browse = new Button(null, new FontIcon(Ionicons.ION_FOLDER));
		browse.setOnAction(e -> {
			DirectoryChooser chooser = new DirectoryChooser();
			File dir = new File(folder.getText());
			// The dialog opens in the typed folder only if it exists, otherwise in the chooser's
			// default.
			if (dir.isDirectory())
				chooser.setInitialDirectory(dir);
			dir = chooser.showDialog(browse.getScene().getWindow());
			if (dir != null) {
				// setText fires neither the field's action nor a focus change, so the setter runs
				// only once here.
				folder.setText(dir.getAbsolutePath());
				set.accept(dir.getAbsolutePath());
			}
		});
		return new HBox(5, folder, browse);
	}
}
