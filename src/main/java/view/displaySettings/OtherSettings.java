package view.displaySettings;

import basicElement.displaySettings.LengthUnit;
import basicElement.displaySettings.OtherDisplayParams;
import basicElement.displaySettings.TimeUnit;
import basicElement.unit.UnitConverter;

import com.inscoper.utils.file.FileUtils;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import main.application.Resources;

/**
 * The other display settings ({@link OtherDisplayParams}), kept in displaySettings/otherSettings
 * and saved on each change. The distance unit defaults to µm and the time unit to ms.
 */
public class OtherSettings {
	private static final File FILE = new File(Resources.SETTINGS_DIR, "otherSettings");
	private static final OtherDisplayParams params = load();
	private static final ObjectProperty<UnitConverter> distanceUnit = new SimpleObjectProperty<>(params.getDistanceUnit());
	private static final ObjectProperty<UnitConverter> timeUnit = new SimpleObjectProperty<>(params.getTimeUnit());

	static {
		distanceUnit.addListener((obs, ov, nv) -> {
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
		OtherDisplayParams res = obj instanceof OtherDisplayParams ? (OtherDisplayParams) obj : new OtherDisplayParams();
		if (res.getDistanceUnit() == null)
			res.setDistanceUnit(LengthUnit.um);
		if (res.getTimeUnit() == null)
			res.setTimeUnit(TimeUnit.ms);
		return res;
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
