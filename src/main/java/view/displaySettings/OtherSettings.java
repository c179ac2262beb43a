/*
 * Holds the distance and time units as static properties and the axis name generator as a shared
 * object, all loaded when the class initialises. The units come from a serialized
 * OtherDisplayParams. The static block listens to each property, copies a new unit into params and
 * rewrites the file. createView's combo boxes write into those properties, so other listeners on
 * them see the change. The axis view saves its own JSON file when its value is valid.
 */
package view.displaySettings;

import basicElement.displaySettings.AxisNameGenerator;
import basicElement.displaySettings.LengthUnit;
import basicElement.displaySettings.OtherDisplayParams;
import basicElement.displaySettings.TimeUnit;
import basicElement.unit.UnitConverter;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.logger.Logger;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

import main.application.Resources;

import org.json.JSONObject;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import view.displaySettings.nameGeneratorElem.AxisNameGeneratorView;

/**
 * The other display settings ({@link OtherDisplayParams}), kept in displaySettings/otherSettings
 * and saved on each change. The distance unit defaults to µm and the time unit to ms. The axis
 * name generator is kept in displaySettings/axisNameGenerator.json (X by default).
 */
public class OtherSettings {
	private static final File FILE = new File(Resources.SETTINGS_DIR, "otherSettings");
	/**
	 * Static fields initialise in textual order. FILE must be set before load runs, and params
	 * must exist before the two unit properties read from it.
	 */
	private static final OtherDisplayParams params = load();
	private static final ObjectProperty<UnitConverter> distanceUnit = new SimpleObjectProperty<>(params.getDistanceUnit());
	private static final ObjectProperty<UnitConverter> timeUnit = new SimpleObjectProperty<>(params.getTimeUnit());
	private static final File AXIS_NAME_FILE = new File(Resources.SETTINGS_DIR, "axisNameGenerator.json");
	private static final AxisNameGenerator axisNameGenerator = loadAxisNameGenerator();

	static {
		distanceUnit.addListener((obs, ov, nv) -> {
			// Only a LengthUnit is copied into params and saved. Any other UnitConverter, or null,
			// still becomes the property value but is not written.
			if (nv instanceof LengthUnit) {
				params.setDistanceUnit((LengthUnit) nv);
				FileUtils.saveFileObj(FILE, params);
			}
		});
		timeUnit.addListener((obs, ov, nv) -> {
			if (nv instanceof TimeUnit) {
				params.setTimeUnit((TimeUnit) nv);
				FileUtils.saveFileObj(FILE, params);
			}
		});
	}

	private OtherSettings() {
	}

	private static OtherDisplayParams load() {
		Object obj = FILE.isFile() ? FileUtils.readFileObj(FILE) : null;
		// Anything read that is not an OtherDisplayParams, including a missing file, gives fresh
		// defaults.
		OtherDisplayParams res = obj instanceof OtherDisplayParams ? (OtherDisplayParams) obj : new OtherDisplayParams();
		if (res.getDistanceUnit() == null)
			res.setDistanceUnit(LengthUnit.um);
		if (res.getTimeUnit() == null)
			res.setTimeUnit(TimeUnit.ms);
		return res;
	}

	private static AxisNameGenerator loadAxisNameGenerator() {
		// Starts from the X axis, so a missing file leaves X.
		AxisNameGenerator res = new AxisNameGenerator(AxisNameGenerator.AxisType.X);
		if (AXIS_NAME_FILE.isFile()) {
			try {
				res.fromJson(new JSONObject(FileUtils.readFile(AXIS_NAME_FILE)));
			} catch (Exception e) {
				Logger.log(ELogLevel.LOG_ERROR, "Cannot read " + AXIS_NAME_FILE + " : " + e.getMessage());
			}
		}
		return res;
	}

	public static AxisNameGenerator getAxisNameGenerator() {
		return axisNameGenerator;
	}

	/** Distance unit, time unit and axis name generator; each choice is applied and saved. */
	public static Node createView() {
		ComboBox<LengthUnit> distance = new ComboBox<>();
		distance.getItems().setAll(LengthUnit.values());
		// The cast needs the property to hold a LengthUnit, as load and the listener store.
		distance.setValue((LengthUnit) getDistanceUnit());
		distance.valueProperty().addListener((obs, ov, nv) -> distanceUnit.set(nv));
		ComboBox<TimeUnit> time = new ComboBox<>();
		time.getItems().setAll(TimeUnit.values());
		time.setValue((TimeUnit) timeUnit.get());
		time.valueProperty().addListener((obs, ov, nv) -> timeUnit.set(nv));
		AxisNameGeneratorView axisView = axisNameGenerator.createView();
		axisView.setParameter(axisNameGenerator);
		axisView.valueProperty().addListener((obs, ov, nv) -> {
			AxisNameGenerator edited = axisView.getParameter();
			// An invalid choice, such as no axis chosen, is neither applied nor saved, and the
			// shared generator keeps its previous axis.
			if (edited.isValid()) {
				// The field is final, so the edit goes into the same instance that
				// getAxisNameGenerator returns.
				axisNameGenerator.set(edited);
				FileUtils.saveFile(AXIS_NAME_FILE, axisNameGenerator.toJson().toString());
			}
		});
		return new HBox(5, new FontIcon(Ionicons.ION_ARROW_RESIZE), distance, new FontIcon(Ionicons.ION_IOS_TIMER), time,
				new FontIcon(Ionicons.ION_ARROW_MOVE), axisView);
	}

	public static ObjectProperty<UnitConverter> distanceUnitProperty() {
		return distanceUnit;
	}

	public static UnitConverter getDistanceUnit() {
		return distanceUnit.get();
	}

	public static ObjectProperty<UnitConverter> timeUnitProperty() {
		return timeUnit;
	}
}
