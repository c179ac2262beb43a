// Stand-in for the controller box's API (a simulated controller): reads the device file, keeps the values, runs sequences and feeds the cameras.
package com.inscoper.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal state is guarded by a private lock, never by this object: the program synchronizes on the
 * bridge itself.
 */
public class Bridge {
	private static final SubDeviceId RUN_SEQUENCE_ID = new SubDeviceId("Sequence", "RunSequence");
	private static final Set<String> IMAGE_RECIPES = Set.of("Autofocus", "Acquisition", "Live");

	private final Object lock = new Object();
	private final Map<String, DeviceConfig> devices = new LinkedHashMap<>();
	private final Map<SubDeviceId, SubDeviceConfig> subDevices = new HashMap<>();
	private final Set<String> initialized = new LinkedHashSet<>();
	private final Map<SubDeviceId, Object> values = new HashMap<>();
	private final Map<SubDeviceId, AbstractSubDevice> abstractSubDevices = new HashMap<>();
	private final Map<String, Camera> cameras = new LinkedHashMap<>();
	private final Map<Integer, Sequence> sequences = new HashMap<>();
	private final Map<Integer, Sequence> backgroundSequences = new HashMap<>();
	private final Map<SubDeviceId, Integer> startTimers = new HashMap<>();
	private final Map<SubDeviceId, Integer> waitTimers = new HashMap<>();
	private final Map<Integer, Long> timerReferences = new HashMap<>();
	private volatile ErrorListener errorListener;
	private volatile boolean clampMode;
	private ELogLevel logLevel = ELogLevel.LOG_INFO;
	private ELogLevel boxLogLevel = ELogLevel.LOG_INFO;

	private static class Sequence {
		final int num;
		final String recipe;
		final List<Status> statuses = new ArrayList<>();
		final List<Status> originals;
		volatile boolean stop;
		boolean running;
		Thread thread;

		Sequence(int num, String recipe, List<Status> statuses) {
			this.num = num;
			this.recipe = recipe;
			this.originals = new ArrayList<>(statuses);
			for (Status status : statuses) {
				this.statuses.add(new Status(status, true));
			}
		}

		/** The given status with a copy of every parameter the sequence sets added. */
		Status withParams(Status result) {
			for (Status status : statuses) {
				for (StatusParam param : status.getParamList()) {
					result.addParam(param.copy());
				}
			}
			return result;
		}

		synchronized void setRunning(boolean running) {
			this.running = running;
			notifyAll();
		}

		synchronized void stopNow() {
			stop = true;
			notifyAll();
		}

		synchronized void waitEnd() throws InterruptedException {
			while (running) {
				wait();
			}
		}

		/** Waits ms, or less if the sequence is stopped. */
		synchronized void pause(long ms) {
			long end = System.currentTimeMillis() + ms;
			try {
				for (long rem = ms; !stop && rem > 0; rem = end - System.currentTimeMillis()) {
					wait(rem);
				}
			} catch (InterruptedException e) {
				stop = true;
				Thread.currentThread().interrupt();
			}
		}
	}

	// ---- logging, errors, clamp

	public void setLogDirectory(String directory) {
	}

	public void initLogger(ELogMode mode, ELogLevel level, String file, Object callback) throws InscoperException {
		logLevel = level;
	}

	public void initInscoperBoxLogger(ELogMode mode, ELogLevel level, String file, Object callback) throws InscoperException {
		boxLogLevel = level;
	}

	public ELogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(ELogLevel level) {
		logLevel = level;
	}

	public ELogLevel getInscoperBoxLogLevel() {
		return boxLogLevel;
	}

	public void setInscoperBoxLogLevel(ELogLevel level) {
		boxLogLevel = level;
	}

	public void addErrorListener(ErrorListener listener) throws InscoperException {
		errorListener = listener;
	}

	public void setClampMode(boolean clamp) throws InscoperException {
		clampMode = clamp;
	}

	private void reportError(Exception e) {
		ErrorListener listener = errorListener;
		if (listener != null) {
			listener.handleError((short) 1, e.getMessage());
		} else {
			e.printStackTrace();
		}
	}

	public void resetInscoperBoxUsbView(double seconds) {
		// no USB link in the simulation
	}

	// ---- device file, devices

	public ConfigFile readConfigFile(String path) throws InscoperException {
		try {
			JSONObject root = new JSONObject(Files.readString(Path.of(path)));
			ConfigFile file = new ConfigFile();
			JSONArray devs = root.optJSONArray("Devices");
			for (int i = 0; devs != null && i < devs.length(); i++) {
				JSONObject dev = devs.getJSONObject(i);
				DeviceConfig device = new DeviceConfig(dev.getString("Id"));
				JSONArray subs = dev.optJSONArray("SubDevices");
				for (int j = 0; subs != null && j < subs.length(); j++) {
					device.getSubDeviceConfigList().add(new SubDeviceConfig(subs.getJSONObject(j)));
				}
				file.getDeviceList().add(device);
			}
			return file;
		} catch (IOException | JSONException | NumberFormatException e) {
			throw new InscoperException("Cannot read device file " + path + " : " + e.getMessage());
		}
	}

	public void loadConfigFile(String path) throws InscoperException {
		ConfigFile file = readConfigFile(path);
		JSONArray cams;
		try {
			cams = new JSONObject(Files.readString(Path.of(path))).optJSONArray("Cameras");
		} catch (IOException | JSONException e) {
			throw new InscoperException("Cannot read device file " + path + " : " + e.getMessage());
		}
		synchronized (lock) {
			devices.clear();
			subDevices.clear();
			for (DeviceConfig device : file.getDeviceList()) {
				devices.put(device.getId(), device);
				for (SubDeviceConfig sub : device.getSubDeviceConfigList()) {
					subDevices.put(new SubDeviceId(device.getId(), sub.getId()), sub);
				}
			}
			for (int i = 0; cams != null && i < cams.length(); i++) {
				JSONObject cam = cams.getJSONObject(i);
				cameras.computeIfAbsent(cam.getString("Id"), id -> new Camera(this, id)).configure(cam);
			}
		}
	}

	public StringVector getLoadedDevices() {
		synchronized (lock) {
			StringVector res = new StringVector();
			res.addAll(devices.keySet());
			return res;
		}
	}

	public void initDevice(String name) throws InscoperException {
		synchronized (lock) {
			DeviceConfig device = devices.get(name);
			if (device == null) {
				throw new InscoperException("Unknown device " + name);
			}
			initialized.add(name);
			for (SubDeviceConfig sub : device.getSubDeviceConfigList()) {
				if (sub.startValue != null) {
					values.put(new SubDeviceId(name, sub.getId()), sub.startValue);
				}
			}
		}
	}

	public StringVector getInitializedDevices() {
		synchronized (lock) {
			StringVector res = new StringVector();
			res.addAll(initialized);
			return res;
		}
	}

	public SubDeviceIdVector getInitializedSubDeviceIds() {
		synchronized (lock) {
			SubDeviceIdVector res = new SubDeviceIdVector();
			for (String name : initialized) {
				for (SubDeviceConfig sub : devices.get(name).getSubDeviceConfigList()) {
					res.add(new SubDeviceId(name, sub.getId()));
				}
			}
			return res;
		}
	}

	public void closeDevice(String name) {
		Camera camera;
		synchronized (lock) {
			initialized.remove(name);
			camera = cameras.get(name);
		}
		if (camera != null) {
			camera.stopSequenceAcquisition();
			camera.armed = false;
		}
	}

	public void close() throws InscoperException {
		List<Sequence> toStop;
		synchronized (lock) {
			toStop = new ArrayList<>(sequences.values());
			toStop.addAll(backgroundSequences.values());
			backgroundSequences.clear();
			initialized.clear();
		}
		for (Sequence seq : toStop) {
			seq.stopNow();
		}
		for (Camera camera : cameras()) {
			camera.stopSequenceAcquisition();
			camera.armed = false;
		}
	}

	public Camera getCamera(String deviceId) {
		synchronized (lock) {
			return cameras.get(deviceId);
		}
	}

	private List<Camera> cameras() {
		synchronized (lock) {
			return new ArrayList<>(cameras.values());
		}
	}

	// ---- specifications

	private SubDeviceConfig config(SubDeviceId id) throws InscoperException {
		SubDeviceConfig config;
		synchronized (lock) {
			config = subDevices.get(id);
		}
		if (config == null) {
			throw new InscoperException("Unknown sub-device " + id);
		}
		return config;
	}

	public boolean hasMinValue(SubDeviceId id) throws InscoperException {
		return config(id).min != null;
	}

	public double getMinValue(SubDeviceId id) throws InscoperException {
		return bound(config(id).min, id);
	}

	public boolean hasMaxValue(SubDeviceId id) throws InscoperException {
		return config(id).max != null;
	}

	public double getMaxValue(SubDeviceId id) throws InscoperException {
		return bound(config(id).max, id);
	}

	public boolean hasStepValue(SubDeviceId id) throws InscoperException {
		return config(id).step != null;
	}

	public double getStepValue(SubDeviceId id) throws InscoperException {
		return bound(config(id).step, id);
	}

	private static double bound(Double value, SubDeviceId id) throws InscoperException {
		if (value == null) {
			throw new InscoperException("No such limit for " + id);
		}
		return value;
	}

	public boolean hasListValue(SubDeviceId id) throws InscoperException {
		return "List".equals(config(id).type);
	}

	public StringStringMap getKeyValueMap(SubDeviceId id) throws InscoperException {
		StringStringMap map = new StringStringMap();
		map.putAll(config(id).values);
		return map;
	}

	public boolean hasSetFunction(SubDeviceId id) throws InscoperException {
		config(id);
		return true;
	}

	public boolean isReadOnly(SubDeviceId id) throws InscoperException {
		return config(id).readOnly;
	}

	public boolean hasGetFunction(SubDeviceId id) throws InscoperException {
		return config(id).get;
	}

	public boolean hasCheckFunction(SubDeviceId id) throws InscoperException {
		return config(id).check;
	}

	// ---- values

	public void setValue(SubDeviceId id, String value) throws InscoperException {
		write(id, value, true);
	}

	public void setValue(SubDeviceId id) throws InscoperException {
		write(id, null, true);
	}

	public StatusParam getValue(StatusParam request) throws InscoperException {
		SubDeviceId id = request.getSubDeviceId();
		synchronized (lock) {
			if (!abstractSubDevices.containsKey(id)) {
				config(id);
			}
		}
		return new StatusParam(id, read(id));
	}

	public Status getCurrentStatus(SubDeviceIdVector ids) throws InscoperException {
		Status status = new Status();
		for (SubDeviceId id : ids) {
			status.addParam(new StatusParam(id, read(id)));
		}
		return status;
	}

	/** Current number value of a sub-device, or def when it has none. */
	double numberValue(SubDeviceId id, double def) {
		Object value = id == null ? null : read(id);
		try {
			return value instanceof Number n ? n.doubleValue() : value != null ? Double.parseDouble(value.toString()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Value of a readable sub-device (or last params of a function) of an initialized device, or of an abstract sub-device; else null. */
	private Object read(SubDeviceId id) {
		AbstractSubDevice abstractSubDevice;
		SubDeviceConfig config;
		synchronized (lock) {
			abstractSubDevice = abstractSubDevices.get(id);
			config = subDevices.get(id);
			if (abstractSubDevice == null) {
				return config != null && (config.get || !config.hasValue()) && initialized.contains(id.getDeviceId()) ? values.get(id) : null;
			}
		}
		UCharVector data = abstractSubDevice.getValue();
		if (data == null || data.isEmpty()) {
			return null;
		}
		byte[] bytes = new byte[data.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (short) data.get(i);
		}
		String text = new String(bytes, StandardCharsets.UTF_8);
		try {
			return config != null ? config.convert(text) : text;
		} catch (NumberFormatException e) {
			return text;
		}
	}

	/**
	 * Sets a sub-device (no value: a button press). Within sequences (strict false) params of unknown,
	 * not initialized or read-only sub-devices are skipped.
	 */
	private void write(SubDeviceId id, Object value, boolean strict) throws InscoperException {
		AbstractSubDevice abstractSubDevice;
		synchronized (lock) {
			abstractSubDevice = abstractSubDevices.get(id);
			if (abstractSubDevice == null) {
				SubDeviceConfig config = subDevices.get(id);
				if (config == null || !initialized.contains(id.getDeviceId()) || config.readOnly) {
					if (strict) {
						throw new InscoperException("Cannot set " + id);
					}
					return;
				}
				Object v;
				try {
					v = config.hasValue() ? config.convert(value) : value; // a function keeps its last params
				} catch (NumberFormatException e) {
					throw new InscoperException("Bad value for " + id + " : " + value);
				}
				if (v instanceof Double d && (config.min != null && d < config.min || config.max != null && d > config.max)) {
					if (!clampMode) {
						throw new InscoperException("Value out of range for " + id + " : " + v);
					}
					v = Math.max(config.min != null ? config.min : d, Math.min(config.max != null ? config.max : d, d));
				}
				if (v != null) {
					values.put(id, v);
				}
				return;
			}
		}
		UCharVector data = new UCharVector();
		if (value != null) {
			for (byte b : value.toString().getBytes(StandardCharsets.UTF_8)) {
				data.add((short) (b & 0xFF));
			}
		}
		abstractSubDevice.setValue(data);
		abstractSubDevice.checkValue();
	}

	public void addAbstractSubDevice(AbstractSubDevice subDevice) throws InscoperException {
		synchronized (lock) {
			if (abstractSubDevices.putIfAbsent(subDevice.getSubDeviceId(), subDevice) != null) {
				throw new InscoperException("Sub-device already added " + subDevice.getSubDeviceId());
			}
		}
	}

	public void removeAbstractSubDevice(SubDeviceId id) throws InscoperException {
		synchronized (lock) {
			if (abstractSubDevices.remove(id) == null) {
				throw new InscoperException("Unknown abstract sub-device " + id);
			}
		}
	}

	// ---- sequences

	public Status loadSequence(int num, String recipe, StatusVector statuses, Status current, int printIndex,
			SequenceHandler handler) throws InscoperException {
		Sequence seq = new Sequence(num, recipe, statuses);
		synchronized (lock) {
			sequences.put(num, seq);
		}
		return seq.withParams(current == null ? new Status() : new Status(current, true));
	}

	private Sequence sequence(int num) throws InscoperException {
		Sequence seq;
		synchronized (lock) {
			seq = sequences.get(num);
		}
		if (seq == null) {
			throw new InscoperException("No sequence loaded under " + num);
		}
		return seq;
	}

	/** background true: returns at once and runs on a bridge thread; false: returns when done. */
	public void runSequence(int num, boolean background) throws InscoperException {
		Sequence seq = sequence(num);
		seq.stop = false;
		seq.setRunning(true);
		if (!background) {
			try {
				run(seq, seq);
			} finally {
				ended(seq);
			}
			return;
		}
		Thread t = new Thread(() -> {
			try {
				run(seq, seq);
			} catch (Exception e) {
				reportError(e);
			} finally {
				ended(seq);
			}
		}, "Sequence-" + num + "-" + seq.recipe);
		t.setDaemon(true);
		seq.thread = t;
		t.start();
	}

	private void ended(Sequence seq) {
		seq.setRunning(false);
	}

	public void stopSequence(int num) throws InscoperException {
		Sequence seq;
		synchronized (lock) {
			seq = sequences.get(num);
		}
		if (seq != null) {
			seq.stopNow();
			if (seq.thread != null) {
				seq.thread.interrupt(); // ends a wait on a program's sub-device
			}
		}
	}

	public void waitUntilSequenceFinished(int num) throws InscoperException {
		Sequence seq;
		synchronized (lock) {
			seq = sequences.get(num);
		}
		try {
			if (seq != null) {
				seq.waitEnd();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InscoperException("Interrupted");
		}
	}

	/** Copies into the stored statuses the current value of the modifiable params whose modifier index is given. */
	public void modifySequence(int num, UIntVector modifierIndexes) throws InscoperException {
		Sequence seq = sequence(num);
		for (int i = 0; i < seq.originals.size(); i++) {
			for (StatusParam param : seq.originals.get(i).getParamList()) {
				if (param instanceof ModifiableStatusParam modifiable && modifierIndexes.contains(modifiable.getModifierIndex())) {
					seq.statuses.get(i).addParam(param.copy());
				}
			}
		}
	}

	public SubDeviceId getRunSequenceSubDeviceId() throws InscoperException {
		return RUN_SEQUENCE_ID;
	}

	/** Runs the statuses again and again on a bridge thread until removed. */
	public Status addBackgroundSequence(int idx, String recipe, StatusVector statuses) throws InscoperException {
		removeBackgroundSequence(idx);
		Sequence seq = new Sequence(-1 - idx, recipe, statuses);
		Thread t = new Thread(() -> {
			try {
				while (!seq.stop) {
					run(seq, seq);
					long period = 50;
					for (Camera camera : cameras()) {
						if (camera.armed) {
							period = Math.min(period, camera.framePeriodMs());
						}
					}
					seq.pause(period);
				}
			} catch (Exception e) {
				reportError(e);
			}
		}, "Background-" + idx + "-" + recipe);
		t.setDaemon(true);
		seq.thread = t;
		synchronized (lock) {
			backgroundSequences.put(idx, seq);
		}
		t.start();
		return seq.withParams(new Status());
	}

	public void removeBackgroundSequence(int idx) throws InscoperException {
		Sequence seq;
		synchronized (lock) {
			seq = backgroundSequences.remove(idx);
		}
		if (seq != null) {
			seq.stopNow();
			try {
				seq.thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void run(Sequence seq, Sequence context) throws InscoperException {
		boolean images = IMAGE_RECIPES.contains(seq.recipe);
		Set<String> tags = new LinkedHashSet<>();
		for (int i = 0; i < seq.statuses.size() && !context.stop; i++) {
			Status status = seq.statuses.get(i);
			tags.addAll(status.getTags());
			apply(status, context);
			if (images && isImageStatus(status)) {
				for (Camera camera : targetCameras(status.getTags())) {
					camera.snapFrame(status.getTags(), false);
				}
			}
		}
		if (context.stop) {
			return;
		}
		switch (seq.recipe) {
		case "Snap":
			for (Camera camera : targetCameras(tags)) {
				camera.snapFrame(new ArrayList<>(tags), false);
			}
			break;
		case "StartCamera":
			for (Camera camera : namedCameras(tags)) {
				camera.armed = true;
				if (tags.contains("LIVE") && tags.stream().noneMatch(t -> t.startsWith("EXTERNAL"))) {
					camera.startContinuousSequenceAcquisition();
				}
			}
			break;
		case "StopLive":
			List<Camera> named = namedCameras(tags);
			for (Camera camera : named.isEmpty() ? cameras() : named) {
				camera.stopSequenceAcquisition();
				camera.armed = false;
			}
			break;
		default:
			break;
		}
	}

	private static boolean isImageStatus(Status status) {
		return status.getTags().contains("INTERNAL") || status.getTags().contains("EXTERNAL_NO_PARAM");
	}

	private List<Camera> namedCameras(Iterable<String> tags) {
		List<Camera> res = new ArrayList<>();
		synchronized (lock) {
			for (String tag : tags) {
				Camera camera = cameras.get(tag);
				if (camera != null && !res.contains(camera)) {
					res.add(camera);
				}
			}
		}
		return res;
	}

	/** The cameras named in the tags, else the started ones, else those of initialized devices. */
	private List<Camera> targetCameras(Iterable<String> tags) {
		List<Camera> res = namedCameras(tags);
		if (res.isEmpty()) {
			for (Camera camera : cameras()) {
				if (camera.armed) {
					res.add(camera);
				}
			}
		}
		if (res.isEmpty()) {
			synchronized (lock) {
				for (Camera camera : cameras.values()) {
					if (initialized.contains(camera.getId())) {
						res.add(camera);
					}
				}
			}
		}
		return res;
	}

	private void apply(Status status, Sequence context) throws InscoperException {
		for (StatusParam param : status.getParamList()) {
			if (context.stop) {
				return;
			}
			SubDeviceId id = param.getSubDeviceId();
			Integer startTimer;
			Integer waitTimer;
			synchronized (lock) {
				startTimer = startTimers.get(id);
				waitTimer = waitTimers.get(id);
			}
			if (RUN_SEQUENCE_ID.equals(id)) {
				run(sequence(param.getIntValue()), context);
			} else if (startTimer != null) {
				resetTimer(startTimer);
			} else if (waitTimer != null) {
				String suffix = waitTimer == 0 ? "" : waitTimer.toString();
				long reference;
				synchronized (lock) {
					reference = timerReferences.getOrDefault(waitTimer, System.currentTimeMillis());
				}
				if (param.hasValue() && status.getTags().contains("WaitRelativeTimer" + suffix)) {
					context.pause(reference + (long) (param.getDoubleValue() / 1000) - System.currentTimeMillis());
				}
			} else {
				write(id, param.hasValue() ? param.getValue() : null, false);
			}
		}
		for (String tag : status.getTags()) {
			if (tag.startsWith("ResetRelativeTimer")) {
				String suffix = tag.substring("ResetRelativeTimer".length());
				resetTimer(suffix.isEmpty() ? 0 : Integer.parseInt(suffix));
			}
		}
	}

	private void resetTimer(int idx) {
		synchronized (lock) {
			timerReferences.put(idx, System.currentTimeMillis());
		}
	}

	// ---- timers, conditions

	public void createTimeDevice(int idx, String startRecipeId, String waitRecipeId) throws InscoperException {
		synchronized (lock) {
			startTimers.put(new SubDeviceId("Timer" + idx, "Start"), idx);
			waitTimers.put(new SubDeviceId("Timer" + idx, "Wait"), idx);
		}
	}

	public SubDeviceId getStartTimerSubDeviceId(int idx) throws InscoperException {
		return timerId(startTimers, idx);
	}

	public SubDeviceId getWaitTimerSubDeviceId(int idx) throws InscoperException {
		return timerId(waitTimers, idx);
	}

	private SubDeviceId timerId(Map<SubDeviceId, Integer> timers, int idx) throws InscoperException {
		synchronized (lock) {
			for (Map.Entry<SubDeviceId, Integer> entry : timers.entrySet()) {
				if (entry.getValue() == idx) {
					return entry.getKey();
				}
			}
		}
		throw new InscoperException("No time device " + idx);
	}

	/** The simulated box has no value conditions between sub-devices. */
	public SubDeviceIdVector getValueConditionChildren(SubDeviceId id, String recipe) throws InscoperException {
		return new SubDeviceIdVector();
	}

	public SubDeviceIdVector getValueConditionParents(SubDeviceId id, String recipe) throws InscoperException {
		return new SubDeviceIdVector();
	}

	/** The other sub-devices set in the same status as id in the loaded sequences of that recipe. */
	public SubDeviceIdVector getValueConditionSiblings(SubDeviceId id, String recipe) throws InscoperException {
		SubDeviceIdVector res = new SubDeviceIdVector();
		synchronized (lock) {
			for (Sequence seq : sequences.values()) {
				for (Status status : seq.recipe.equals(recipe) ? seq.statuses : List.<Status>of()) {
					if (status.containsParam(id)) {
						for (StatusParam param : status.getParamList()) {
							if (!id.equals(param.getSubDeviceId()) && !res.contains(param.getSubDeviceId())) {
								res.add(param.getSubDeviceId());
							}
						}
					}
				}
			}
		}
		return res;
	}

	public SubDeviceIdVector getCallConditionSubDeviceIdList(SubDeviceId id, String recipe) throws InscoperException {
		return new SubDeviceIdVector();
	}

	/** Values change only when the program sets them: nothing is modified behind its back. */
	public SubDeviceIdVector getModifiedSubDevices(String hardware) {
		return new SubDeviceIdVector();
	}
}
