package basicElement.device.calibration;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.Device;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.utils.fx.widgets.DisplayError;
import com.inscoper.utils.lang.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import main.application.MainWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

/**
 * Keeps the calibrations of one kind, each stored for a camera (when camera dependant) and for the
 * values of the discriminant devices at the time it was made, in one JSON file together with the
 * static parameters shared by all of them. The constructor reads nothing: subclasses call
 * reloadCalibs once their own fields are set.
 */
public abstract class CalibrationManager<T> {

	private static final String CALIBRATIONS = "Calibrations";
	private static final String STATIC_PARAMETERS = "StaticParameters";
	private static final String UID = "Uid";
	private static final String CAMERA = "Camera";
	private static final String DISCRIMINANTS = "Discriminants";
	private static final String ID = "Id";
	private static final String VALUE = "Value";
	private static final String CALIBRATION = "Calibration";

	private final List<SubDeviceId> discriminantDevices;
	private final boolean cameraDependant;
	private final List<CalibEntry<T>> calibs = new ArrayList<>();
	private CalibrationStaticParameters staticParameters;
	private volatile boolean calibrating = false;
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	protected CalibrationManager(Collection<SubDeviceId> discriminantDevices, boolean cameraDependant) {
		this.discriminantDevices = new ArrayList<>(discriminantDevices);
		this.cameraDependant = cameraDependant;
	}

	public abstract File getCalibFile();

	public abstract String getName();

	protected abstract T parseJson(JSONObject jsonObject, UUID uid) throws JSONException;

	protected abstract JSONObject toJson(T calib) throws JSONException;

	/**
	 * The calibration screen of this manager, or null for the kinds that have none in this
	 * program.
	 */
	public Pair<CalibrationView<T>, CalibrationCtrl<T>> createViewAndCtrl() {
		return null;
	}

	/**
	 * Static parameters are read first and into the current object, so that parseJson already
	 * sees them. An entry that cannot be read is skipped.
	 */
	protected void reloadCalibs() {
		synchronized (calibs) {
			calibs.clear();
			File file = getCalibFile();
			if (file.isFile()) {
				try {
					JSONObject json = new JSONObject(Files.readString(file.toPath()));
					JSONObject staticJson = json.optJSONObject(STATIC_PARAMETERS);
					if (staticJson != null) {
						if (staticParameters == null) {
							staticParameters = new CalibrationStaticParameters();
						}
						staticParameters.load(staticJson);
					}
					JSONArray array = json.optJSONArray(CALIBRATIONS);
					for (int i = 0; array != null && i < array.length(); i++) {
						try {
							JSONObject entryJson = array.getJSONObject(i);
							UUID uid = UUID.fromString(entryJson.getString(UID));
							Map<SubDeviceId, Object> values = new HashMap<>();
							JSONArray discJson = entryJson.getJSONArray(DISCRIMINANTS);
							for (int j = 0; j < discJson.length(); j++) {
								JSONObject disc = discJson.getJSONObject(j);
								values.put(ConfigJsonConverter.createSubDeviceId(disc.getJSONObject(ID)), disc.opt(VALUE));
							}
							T calib = parseJson(entryJson.getJSONObject(CALIBRATION), uid);
							calibs.add(new CalibEntry<>(uid, entryJson.optString(CAMERA, null), values, calib));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
			}
		}
		runListeners();
	}

	/**
	 * toJson runs for every calibration before the static parameters are written, so values a
	 * subclass refreshes there are saved.
	 */
	public void saveCalibs() throws JSONException {
		JSONArray array = new JSONArray();
		synchronized (calibs) {
			for (CalibEntry<T> entry : calibs) {
				JSONObject entryJson = new JSONObject();
				entryJson.put(UID, entry.uid.toString());
				if (entry.camera != null) {
					entryJson.put(CAMERA, entry.camera);
				}
				JSONArray discJson = new JSONArray();
				for (Map.Entry<SubDeviceId, Object> value : entry.values.entrySet()) {
					JSONObject disc = new JSONObject();
					disc.put(ID, ConfigJsonConverter.toJson(value.getKey()));
					disc.put(VALUE, value.getValue());
					discJson.put(disc);
				}
				entryJson.put(DISCRIMINANTS, discJson);
				entryJson.put(CALIBRATION, toJson(entry.calib));
				array.put(entryJson);
			}
		}
		JSONObject json = new JSONObject();
		json.put(CALIBRATIONS, array);
		if (staticParameters != null) {
			json.put(STATIC_PARAMETERS, staticParameters.toJson());
		}
		File file = getCalibFile();
		file.getAbsoluteFile().getParentFile().mkdirs();
		try {
			Files.writeString(file.toPath(), json.toString(4));
		} catch (IOException e) {
			DisplayError.display(MainWindow.getStage(), e);
		}
	}

	/**
	 * The calibration made for this camera and for the discriminant values of the status (values
	 * missing from the status, or a null status, are taken from the devices). A calibration stored
	 * without camera serves every camera; one stored for the camera is preferred. Null when none
	 * matches.
	 */
	public T getCalibration(Camera camera, Status status) {
		synchronized (calibs) {
			int idx = indexOf(camera, status);
			return idx < 0 ? null : calibs.get(idx).calib;
		}
	}

	/**
	 * Index of the matching calibration (see getCalibration), -1 when none.
	 */
	public int getCalibIndex(Camera camera, Status status) {
		return indexOf(camera, status);
	}

	/**
	 * Position of the matching calibration in the stored list, -1 when none.
	 */
	private int indexOf(Camera camera, Status status) {
		String cameraName = camera == null ? null : camera.getCameraName();
		Map<SubDeviceId, Object> values = getDiscriminantValues(status);
		synchronized (calibs) {
			int anyCameraIdx = -1;
			for (int i = 0; i < calibs.size(); i++) {
				CalibEntry<T> entry = calibs.get(i);
				if (entry.matches(values)) {
					if (!cameraDependant || Objects.equals(entry.camera, cameraName)) {
						return i;
					}
					if (entry.camera == null && anyCameraIdx < 0) {
						anyCameraIdx = i;
					}
				}
			}
			return anyCameraIdx;
		}
	}

	/**
	 * All stored calibrations, in the stored order.
	 */
	public List<T> getCalibrations() {
		List<T> res = new ArrayList<>();
		synchronized (calibs) {
			for (CalibEntry<T> entry : calibs) {
				res.add(entry.calib);
			}
		}
		return res;
	}

	/**
	 * Stores the calibration for the camera and the discriminant values of the status, replacing
	 * the one with the same uid or made for the same camera and values.
	 */
	public void setCalibration(Camera camera, Status usedStatus, T calib, UUID uid) {
		String cameraName = cameraDependant && camera != null ? camera.getCameraName() : null;
		Map<SubDeviceId, Object> values = getDiscriminantValues(usedStatus);
		synchronized (calibs) {
			CalibEntry<T> found = null;
			for (CalibEntry<T> entry : calibs) {
				if (entry.uid.equals(uid) || (Objects.equals(entry.camera, cameraName) && entry.sameValues(values))) {
					found = entry;
					break;
				}
			}
			if (found != null) {
				found.calib = calib;
			} else {
				calibs.add(new CalibEntry<>(uid == null ? UUID.randomUUID() : uid, cameraName, values, calib));
			}
		}
		runListeners();
	}

	/**
	 * Stores a calibration made for no camera and no discriminant state: it serves all of them.
	 */
	protected void addCalibration(T calib) {
		synchronized (calibs) {
			calibs.add(new CalibEntry<>(UUID.randomUUID(), null, new HashMap<>(), calib));
		}
		runListeners();
	}

	private Map<SubDeviceId, Object> getDiscriminantValues(Status status) {
		Map<SubDeviceId, Object> values = new HashMap<>();
		for (SubDeviceId id : discriminantDevices) {
			Object value = null;
			if (status != null && status.containsParam(id)) {
				StatusParam param = status.getParam(id);
				try {
					value = param.hasValue() ? param.getValue() : null;
				} catch (InscoperException e) {
					e.printStackTrace();
				}
			} else {
				Device device = AllDevices.getDevice(id);
				if (device != null) {
					value = device.getValue();
				}
			}
			values.put(id, value);
		}
		return values;
	}

	/**
	 * Numbers are compared by value (a file gives back Integer or BigDecimal), anything else by
	 * its text.
	 */
	private static boolean valueEquals(Object a, Object b) {
		if (a instanceof Number na && b instanceof Number nb) {
			return Double.compare(na.doubleValue(), nb.doubleValue()) == 0;
		}
		return a == null || JSONObject.NULL.equals(a) ? b == null || JSONObject.NULL.equals(b) : b != null && a.toString().equals(b.toString());
	}

	public Collection<SubDeviceId> getCalibDiscriminantDevices() {
		return discriminantDevices;
	}

	public boolean isCameraDependant() {
		return cameraDependant;
	}

	public boolean isCalibrating() {
		return calibrating;
	}

	/**
	 * The listeners run when the flag changes, since what depends on the calibration (e.g. the
	 * scanner) behaves differently while calibrating.
	 */
	public void setCalibrating(boolean calibrating) {
		if (this.calibrating != calibrating) {
			this.calibrating = calibrating;
			runListeners();
		}
	}

	public CalibrationStaticParameters getStaticParameters() {
		return staticParameters;
	}

	public void setStaticParameters(CalibrationStaticParameters staticParameters) {
		this.staticParameters = staticParameters;
	}

	/**
	 * Called after each change of the stored calibrations or of the calibrating flag.
	 */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	private void runListeners() {
		for (Runnable listener : listeners) {
			try {
				listener.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static class CalibEntry<T> {
		private final UUID uid;
		private final String camera;
		private final Map<SubDeviceId, Object> values;
		private T calib;

		private CalibEntry(UUID uid, String camera, Map<SubDeviceId, Object> values, T calib) {
			this.uid = uid;
			this.camera = camera;
			this.values = values;
			this.calib = calib;
		}

		/**
		 * A discriminant the entry was not stored with matches any value.
		 */
		private boolean matches(Map<SubDeviceId, Object> current) {
			for (Map.Entry<SubDeviceId, Object> value : current.entrySet()) {
				if (values.containsKey(value.getKey()) && !valueEquals(values.get(value.getKey()), value.getValue())) {
					return false;
				}
			}
			return true;
		}

		private boolean sameValues(Map<SubDeviceId, Object> other) {
			return values.keySet().equals(other.keySet()) && matches(other);
		}
	}
}
