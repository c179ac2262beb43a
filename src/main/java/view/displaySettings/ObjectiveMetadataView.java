/*
 * Keeps one shared ObjectiveMetadatas, loaded lazily from JSON and rewritten in full on each
 * change. getCurrentMetadata loads it on first use under the class lock. setMetadata stores one
 * objective's entry and saves. createView builds one editable row per objectives-device value and
 * routes every edit to setMetadata.
 */
package view.displaySettings;

import basicElement.device.AllDevices;
import basicElement.device.StateDevice;
import basicElement.displaySettings.ObjectiveMetadatas;
import basicElement.displaySettings.ObjectiveMetadatas.ObjectiveMetadata;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.logger.Logger;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import main.application.Resources;

import org.json.JSONObject;

/**
 * Objective metadata settings, read once from displaySettings/objectiveMetadata.json (none when
 * the file is missing or unreadable). The view edits the metadata of each value of the objectives
 * device (name, magnification, numerical aperture, immersion); each change is saved.
 */
public class ObjectiveMetadataView {
	private static final File FILE = new File(Resources.SETTINGS_DIR, "objectiveMetadata.json");
	/**
	 * Null until the first getCurrentMetadata call. That call first sets an empty set, so a
	 * missing or unreadable file still leaves a usable value.
	 */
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

	public static void setMetadata(Object objective, ObjectiveMetadata metadata) {
		// Going through getCurrentMetadata ensures current is loaded before it is written. The
		// whole set is saved each time, indented by 4.
		getCurrentMetadata().getMetadatas().put(objective, metadata);
		FileUtils.saveFile(FILE, current.toJson().toString(4));
	}

	public static Node createView() {
		GridPane grid = new GridPane();
		grid.setHgap(5);
		grid.setVgap(5);
		// If the objectives device is absent or is not a StateDevice, the grid stays empty.
		if (AllDevices.getObjectives() instanceof StateDevice objectives) {
			int row = 0;
			for (String objective : objectives.getValues()) {
				ObjectiveMetadata metadata = getCurrentMetadata().getMetadatas().get(objective);
				TextField name = new TextField(metadata == null ? null : metadata.getName());
				// Missing metadata or a NaN value shows as 0. Magnification spans 0 to 1000 in
				// steps of 1, and aperture spans 0 to 2 in steps of 0.05.
				Spinner<Double> magnification = new Spinner<>(0d, 1000d, metadata == null || Double.isNaN(metadata.getMagnification()) ? 0d : metadata.getMagnification(), 1d);
				Spinner<Double> aperture = new Spinner<>(0d, 2d, metadata == null || Double.isNaN(metadata.getNumericalAperture()) ? 0d : metadata.getNumericalAperture(), 0.05d);
				TextField immersion = new TextField(metadata == null ? null : metadata.getImmersion());
				magnification.setEditable(true);
				aperture.setEditable(true);
				// Every edit rebuilds the entry from all four controls, so saving one field also
				// saves the current values of the other three.
				Runnable apply = () -> setMetadata(objective, new ObjectiveMetadata(new JSONObject().put("Name", name.getText())
						.put("Magnification", magnification.getValue()).put("NumericalAperture", aperture.getValue()).put("Immersion", immersion.getText())));
				name.setOnAction(e -> apply.run());
				immersion.setOnAction(e -> apply.run());
				// Text fields save on Enter and again when focus leaves. The spinners below save
				// on every value change, including each arrow step.
				name.focusedProperty().addListener((obs, ov, focused) -> { if (!focused) apply.run(); });
				immersion.focusedProperty().addListener((obs, ov, focused) -> { if (!focused) apply.run(); });
				magnification.valueProperty().addListener((obs, ov, nv) -> apply.run());
				aperture.valueProperty().addListener((obs, ov, nv) -> apply.run());
				grid.addRow(row++, new Label(objective), name, magnification, aperture, immersion);
			}
		}
		return grid;
	}
}
