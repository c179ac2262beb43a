/*
 * Connects the device manager to the Inscoper Bridge, which is one shared object created lazily
 * and set up once with loggers, an error dialog listener and clamp mode. initDriver loads the
 * config file and initializes each loaded device, and createDevices wraps every initialized
 * sub-device as a Device. Devices from the config that are not initialized can instead be emulated
 * with in-memory EmulatedSubDevice objects registered with the Bridge. Constraints captured at
 * creation are kept in constraintMap and combined with driver limits in getMinMax, getStep and
 * getAvailableValues, while emulatedDevices records which hardware names are emulated until
 * closeDevice or closeDriver clears them.
 */
package basicElement.deviceManager;

import basicElement.device.Device;
import basicElement.device.DeviceConstraint;
import basicElement.device.DeviceDriverValueConverter;
import basicElement.device.EventDeviceDispatcher;
import basicElement.device.InscoperDeviceException;
import basicElement.newReceipe.ReceipeUtils;

import com.inscoper.api.Bridge;
import com.inscoper.api.DeviceConfig;
import com.inscoper.api.ELogLevel;
import com.inscoper.api.ELogMode;
import com.inscoper.api.ErrorListener;
import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.StringStringMap;
import com.inscoper.api.StringVector;
import com.inscoper.api.SubDeviceConfig;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.MicroscopeConfigData;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.data.DeviceData;
import com.inscoper.config.iis.display.data.NumberDeviceData;
import com.inscoper.config.iis.display.data.StateDeviceData;
import com.inscoper.utils.fx.widgets.DisplayError;
import com.inscoper.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import main.application.Appli;

import model.AdminModeModel;

import utils.MinMaxDouble;

public class InscoperDeviceManagerV2 extends AbtractExternalDeviceManager {


	/**
	 * Static, so every manager instance talks to the same Bridge, created on first call to
	 * getBridge.
	 */
	private static Bridge inscoperBridge;
	/**
	 * Shows each driver error to the user as a dialog with its code in front, so code 5 with text
	 * "timeout" is displayed as "[Error 5] timeout".
	 */
	private static final ErrorListener errorListener = new ErrorListener() {

		public void handleError(short errorCode, String error) {
			DisplayError.display(Appli.getStage(), "[Error " + errorCode + "] " + error);
		}

	};

	/**
	 * Synchronized so concurrent first calls create and configure only one Bridge; setup failures
	 * are only printed, and the Bridge is returned even if some of the logger or listener setup
	 * did not happen.
	 */
	public synchronized static Bridge getBridge() {
		if (inscoperBridge == null) {
			inscoperBridge = new Bridge();
			inscoperBridge.setLogDirectory(Logger.LOG_DIR);
			try {
				inscoperBridge.initLogger(ELogMode.ALL, ELogLevel.LOG_TRACE, "apiLog.txt", null);
				inscoperBridge.addErrorListener(errorListener);
				inscoperBridge.initInscoperBoxLogger(ELogMode.ALL, ELogLevel.LOG_TRACE, "apiFirmwareLog.txt", null);
				inscoperBridge.setClampMode(true);
			} catch (InscoperException e) {
				e.printStackTrace();
			}

		}
		return inscoperBridge;
	}

	/**
	 * Filled by initSubDevice with each created Device's constraint and emptied by clearDevices
	 * and closeDriver; lookups for unknown ids fall back to a new default DeviceConstraint.
	 */
	private Map<SubDeviceId, DeviceConstraint> constraintMap = new HashMap<>();

	private String config;
	private List<ShutterData> shutters;
	private Status defaultStatus;
	private boolean resetUsbAtStartup;
	private double resetUsbDuration;

	/**
	 * Only copies settings; the config string is what loadConfigFile and readConfigFile are later
	 * given.
	 */
	public InscoperDeviceManagerV2(EventDeviceDispatcher eventDispatcher, MicroscopeConfigData microscopeConfigData,
			String config) {
		super(eventDispatcher, microscopeConfigData.getApiParameters().getDefaultDeviceParameters());
		this.config = config;
		this.shutters = microscopeConfigData.getShutters();
		this.resetUsbAtStartup = microscopeConfigData.isResetUsbAtStartup();
		this.resetUsbDuration = microscopeConfigData.getResetUsbSecondsToWaitBeforeReconnection();

	}

	@Override
	public String getName() {
		return "Inscoper API";
	}

	@Override
	protected void updateLocalValueImpl(Iterable<Device> devices) throws InscoperDeviceException {
		try {
			Status status = ReceipeUtils.getCurrentStatus(devices);
			for (StatusParam param : status.getParamList()) {
				Device device = getSubDevice(param.getSubDeviceId());
				if (device != null) {
					device.setValue(param.getValue(), false);
				}
			}
		} catch (InscoperException e) {
			throw new InscoperDeviceException(e);
		}
	}
	/**
	 * Hardware name to the EmulatedSubDevice objects registered with the Bridge for it; key
	 * presence is what isEmulated tests, and closeDevice uses the list to unregister them.
	 */
	private Map<String, List<EmulatedSubDevice>> emulatedDevices = new HashMap<>();

	@Override
	protected void createDevices() throws InscoperDeviceException {
		// Collectors.toMap throws IllegalStateException if two shutters share the same device id,
		// so that configuration makes device creation fail.
		Map<SubDeviceId, ShutterData> shutterMap =
				shutters.stream().collect(Collectors.toMap(ShutterData::getShutterDeviceId, k -> k));
		// Only sub-devices the Bridge reports as initialized become Devices here, all marked as
		// not emulated.
		for (SubDeviceId subDevice : getBridge().getInitializedSubDeviceIds()) {
			Logger.log(ELogLevel.LOG_INFO, "Create subdevice : " + subDevice.getDeviceId() + " " + subDevice.getSubDeviceId());
			initSubDevice(shutterMap, subDevice, false);
		}

	}

	@Override
	public void emulateNotInitializedDevices() {
		// Every device in the config file that is absent from the Bridge's initialized list is
		// emulated; if reading the config fails the error is printed and the listeners still
		// receive the names gathered so far.
		StringVector initializedDevices = getBridge().getInitializedDevices();
		Map<SubDeviceId, ShutterData> shutterMap =
				shutters.stream().collect(Collectors.toMap(ShutterData::getShutterDeviceId, k -> k));
		List<String> deviceNames = new ArrayList<>();

		try {
			for (DeviceConfig deviceConf : getBridge().readConfigFile(config).getDeviceList()) {
				if (!initializedDevices.contains(deviceConf.getId())) {
					deviceNames.add(deviceConf.getId());
					emulateDevice(shutterMap, deviceConf);
				}
			}
		} catch (InscoperException e) {
			e.printStackTrace();
		}

		eventDispatcher.runDeviceInitListeners(deviceNames);

	}

	/**
	 * computeIfAbsent reuses an existing list, so emulating the same hardware again appends
	 * further sub-devices; each one is registered with the Bridge, recorded, then wrapped as an
	 * emulated Device.
	 */
	private void emulateDevice(Map<SubDeviceId, ShutterData> shutterMap, DeviceConfig deviceConf) throws InscoperException {
		List<EmulatedSubDevice> emulatedSubDevices =
				emulatedDevices.computeIfAbsent(deviceConf.getId(), k -> new ArrayList<>());
		for (SubDeviceConfig subdeviceConf : deviceConf.getSubDeviceConfigList()) {
			SubDeviceId subDeviceId = new SubDeviceId(deviceConf.getId(), subdeviceConf.getId());
			EmulatedSubDevice emulatedSubDevice = new EmulatedSubDevice(subDeviceId);
			getBridge().addAbstractSubDevice(emulatedSubDevice);
			emulatedSubDevices.add(emulatedSubDevice);
			initSubDevice(shutterMap, emulatedSubDevice.getSubDeviceId(), true);
		}
	}

	/**
	 * Device data is chosen in order: default parameters from the config, else data built from
	 * driver capabilities, else a plain string device if that is null or threw.
	 */
	private void initSubDevice(Map<SubDeviceId, ShutterData> shutterMap, SubDeviceId subDevice, boolean virtual) {
		DeviceData deviceParamData =
				getDefaultDeviceParameters(subDevice.getDeviceId(), subDevice.getSubDeviceId());
		try {
			if (deviceParamData == null) {
				deviceParamData = createDeviceData(subDevice);
			}
		} catch (InscoperException e) {
			e.printStackTrace();
		}
		Device device;
		if (deviceParamData != null) {
			device = createDevice(subDevice.getDeviceId(), deviceParamData,
					shutterMap.get(subDevice));
		} else {
			device = createStringDeviceParam(subDevice.getDeviceId(), subDevice.getSubDeviceId(),
					shutterMap.get(subDevice));
		}
		device.setEmulated(virtual);
		// Emulated devices have no driver value to read, so they start from 0, set locally without
		// committing.
		if (virtual) {
			device.setValue(0, false);
		}
		// Recording the constraint here is what lets getMinMax, getStep and getAvailableValues
		// merge config limits with driver limits later.
		constraintMap.put(device.getIdentifier(), device.getConstraint());
		addSubDevice(device);

	}

	/**
	 * Initializes one hardware at runtime and creates Devices only for its sub-devices, found by
	 * filtering all initialized ids on the hardware name; listeners are notified only after
	 * specifications and local values are loaded.
	 */
	public void initDevice(String deviceName) throws InscoperDeviceException {
		try {
			Map<SubDeviceId, ShutterData> shutterMap =
					shutters.stream().collect(Collectors.toMap(ShutterData::getShutterDeviceId, k -> k));
			getBridge().initDevice(deviceName);
			List<Device> devices = new ArrayList<>();
			for (SubDeviceId subDevice : getBridge().getInitializedSubDeviceIds()) {
				if (subDevice.getDeviceId().equals(deviceName)) {
					System.out.println(
							"Create subdevice : " + subDevice.getDeviceId() + " " + subDevice.getSubDeviceId());
					initSubDevice(shutterMap, subDevice, false);
					devices.add(getSubDevice(subDevice));
				}
			}
			// Specifications and values are read as at the start (DeviceManager.init).
			for (Device device : devices)
				device.updateSpecifications();
			initLocalValues(devices);
			eventDispatcher.runDeviceInitListeners(deviceName);
		} catch (InscoperException | InterruptedException e) {
			throw new InscoperDeviceException(e);
		}

	}

	/**
	 * Matches on the hardware part only, so every sub-device of an emulated hardware counts as
	 * emulated.
	 */
	public boolean isEmulated(SubDeviceId id) {
		return emulatedDevices.containsKey(id.getDeviceId());
	}

	/**
	 * Refuses names that are already initialized or already emulated; a name missing from the
	 * config creates nothing but still notifies the init listeners.
	 */
	public void emulateDevice(String deviceName) throws InscoperDeviceException, InscoperException {
		StringVector initializedDevices = getBridge().getInitializedDevices();
		if (initializedDevices.contains(deviceName)) {
			throw new InscoperException("Device already initialized : " + deviceName);
		}
		if (emulatedDevices.containsKey(deviceName)) {
			throw new InscoperException("Device already emulated : " + deviceName);
		}

		Map<SubDeviceId, ShutterData> shutterMap =
				shutters.stream().collect(Collectors.toMap(ShutterData::getShutterDeviceId, k -> k));

		// The config's device list is copied before iterating.
		for (DeviceConfig deviceConf : new ArrayList<>(getBridge().readConfigFile(config).getDeviceList())) {
			if (deviceName.equals(deviceConf.getId())) {
				emulateDevice(shutterMap, deviceConf);
			}

		}

		eventDispatcher.runDeviceInitListeners(deviceName);

	}

	/**
	 * Devices are picked by hardware description equal to the name before the Bridge closes that
	 * hardware; emulated sub-devices are unregistered with errors ignored, then the Devices are
	 * removed and close listeners run.
	 */
	public void closeDevice(String deviceName) {
		List<Device> subDevicesToRemove = getSubDevices().stream()
				.filter(subDevice -> deviceName.equals(subDevice.getHardwareDescription())).toList();
		getBridge().closeDevice(deviceName);
		List<EmulatedSubDevice> emulatedSubDevices = emulatedDevices.remove(deviceName);
		if (emulatedSubDevices != null) {

			for (EmulatedSubDevice subdevice : emulatedSubDevices) {
				try {
					getBridge().removeAbstractSubDevice(subdevice.getSubDeviceId());
				} catch (InscoperException e) {

				}
			}

		}
		for (Device subDevice : subDevicesToRemove) {
			removeSubDevice(subDevice);
		}

		eventDispatcher.runDeviceCloseListeners(List.of(deviceName));
	}

	/**
	 * The value kind follows driver capability: a min or max gives a number whose missing bound
	 * becomes plus or minus Double.MAX_VALUE and missing step becomes 1, so only a max of 100
	 * yields range [-MAX_VALUE, 100] with step 1; otherwise a value list gives a state device,
	 * otherwise a string device.
	 */
	private DeviceData createDeviceData(SubDeviceId subDevice) throws InscoperException {
		DeviceData deviceParamData;
		if (getBridge().hasMinValue(subDevice) || getBridge().hasMaxValue(subDevice)) {
			double min;
			if (getBridge().hasMinValue(subDevice)) {
				min = getBridge().getMinValue(subDevice);
			} else {
				min = -Double.MAX_VALUE;
			}
			double max;
			if (getBridge().hasMaxValue(subDevice)) {
				max = getBridge().getMaxValue(subDevice);
			} else {
				max = Double.MAX_VALUE;
			}
			double step;
			if (getBridge().hasStepValue(subDevice)) {
				step = getBridge().getStepValue(subDevice);
			} else {
				step = 1;
			}
			deviceParamData = createNumberDeviceParamData(subDevice.getDeviceId(), subDevice.getSubDeviceId());
			if (deviceParamData instanceof NumberDeviceData) {
				((NumberDeviceData) deviceParamData).setMin(min);
				((NumberDeviceData) deviceParamData).setMax(max);
				((NumberDeviceData) deviceParamData).setStep(step);
			}
		} else if (getBridge().hasListValue(subDevice)) {
			deviceParamData = createStateDeviceParamData(subDevice.getDeviceId(), subDevice.getSubDeviceId());
			if (deviceParamData instanceof StateDeviceData) {
				// The map's values serve both as stored values and as display values; its keys are
				// not used.
				StringStringMap keyValueMap = getBridge().getKeyValueMap(subDevice);
				((StateDeviceData) deviceParamData).getValues().addAll(keyValueMap.values());
				((StateDeviceData) deviceParamData).getDisplayValues().addAll(keyValueMap.values());
			}
		} else {
			deviceParamData = createStringDeviceParamData(subDevice.getDeviceId(), subDevice.getSubDeviceId());
		}
		return deviceParamData;
	}

	@Override
	protected void initDriver() throws InscoperDeviceException {
		// A failed USB reset is only logged, so startup continues.
		if (resetUsbAtStartup) {
			try {
				getBridge().resetInscoperBoxUsbView(resetUsbDuration);
			} catch (Exception e) {
				Logger.log(ELogLevel.LOG_WARN, "Cannot reset inscoper USB : " + e.getMessage());
			}
		}
		try {
			getBridge().loadConfigFile(config);

			// Outside admin mode, any log level whose numeric value is below LOG_INFO is raised to
			// LOG_INFO for both the API and box loggers.
			if (!AdminModeModel.isAdminMode()) {
				if (getBridge().getLogLevel().swigValue() < ELogLevel.LOG_INFO.swigValue()) {
					getBridge().setLogLevel(ELogLevel.LOG_INFO);
				}

				if (getBridge().getInscoperBoxLogLevel().swigValue() < ELogLevel.LOG_INFO.swigValue()) {
					getBridge().setInscoperBoxLogLevel(ELogLevel.LOG_INFO);
				}
			}

		} catch (Exception e) {
			throw new InscoperDeviceException(e);
		}
		// A device that fails to initialize is shown as an error and the loop moves on, so one bad
		// device does not stop the others.
		for (String device : getBridge().getLoadedDevices()) {
			try {
				getHardware(device);
				getBridge().initDevice(device);
			} catch (InscoperException e) {
				DisplayError.display(null, new InscoperDeviceException("Failed to init device " + device + " : " + e.getMessage(), e));
			}
		}
	}

	@Override
	public List<String> getLoadedDevices() {
		return getBridge().getLoadedDevices();
	}

	@Override
	public List<String> getInitializedDevices() {
		return getBridge().getInitializedDevices();
	}

	/**
	 * Does nothing while defaultStatus is null; otherwise each matching Device gets its value
	 * locally and all of them are committed together in one combined call.
	 */
	public void resetToDefaultStatus() throws InscoperException {
		if (defaultStatus != null) {
			List<Device> subdevices = new ArrayList<>();
			for (StatusParam param : defaultStatus.getParamList()) {
				Device subDevice = getSubDevice(param.getSubDeviceId());
				if (subDevice != null) {
					subDevice.setValue(param.getValue(), false);
					subdevices.add(subDevice);
				}
			}
			DeviceManager.combinedCommitLocalValue(subdevices);
		}
	}

	@Override
	protected void clearDevices() {
		super.clearDevices();
		constraintMap.clear();
	}

	/**
	 * The maps are cleared before the Bridge is closed, so they are already empty even if close
	 * throws.
	 */
	@Override
	protected void closeDriver() throws InscoperDeviceException {
		try {
			emulatedDevices.clear();
			constraintMap.clear();
			getBridge().close();
		} catch (InscoperException e) {
			throw new InscoperDeviceException(e);
		}
	}

	/**
	 * Returns the intersection of driver and config limits: driver [0, 100] with config [10, 200]
	 * gives [10, 100]; a missing driver bound stays at plus or minus Double.MAX_VALUE, and a
	 * driver error keeps whatever bounds were read before it.
	 */
	@Override
	public MinMaxDouble getMinMax(SubDeviceId id) throws InscoperDeviceException {
		double driverMin = -Double.MAX_VALUE;
		double driverMax = Double.MAX_VALUE;
		try {
			if (getBridge().hasMinValue(id)) {
				driverMin = getBridge().getMinValue(id);
			}
			if (getBridge().hasMaxValue(id)) {
				driverMax = getBridge().getMaxValue(id);
			}
		} catch (InscoperException e) {
			e.printStackTrace();
		}
		DeviceConstraint constraint = constraintMap.getOrDefault(id, new DeviceConstraint());
		double configMin = constraint.getMin();
		double configMax = constraint.getMax();
		return new MinMaxDouble(Math.max(driverMin, configMin), Math.min(driverMax, configMax));
	}

	/**
	 * Takes the larger of driver and config step; when neither is positive it uses one thousandth
	 * of the getMinMax range, so [0, 50] gives 0.05, and if that lookup fails the non-positive
	 * step is returned.
	 */
	@Override
	public double getStep(SubDeviceId id) {
		double driverStep = 0;
		try {
			if (getBridge().hasStepValue(id)) {
				driverStep = getBridge().getStepValue(id);
			}
		} catch (InscoperException e) {
			e.printStackTrace();
		}
		DeviceConstraint constraint = constraintMap.getOrDefault(id, new DeviceConstraint());
		double configStep = constraint.getStep();
		double step = Math.max(driverStep, configStep);
		if (step <= 0) {
			try {
				MinMaxDouble minMax = getMinMax(id);
				step = (minMax.getMax() - minMax.getMin()) / 1000;
			} catch (Exception e) {
				// nothing to do
			}
		}
		return step;
	}

	/**
	 * For list-valued sub-devices returns the driver's map values, passed through the Device's
	 * converter when one exists; otherwise, or on a driver error, returns the config constraint's
	 * values.
	 */
	@Override
	public List<String> getAvailableValues(SubDeviceId id) {

		DeviceConstraint constraint = constraintMap.getOrDefault(id, new DeviceConstraint());
		try {
			if (getBridge().hasListValue(id)) {
				List<String> listValue = new ArrayList<>(getBridge().getKeyValueMap(id).values());
				Device subDevice = getSubDevice(id);
				DeviceDriverValueConverter converter = null;
				if (subDevice != null) {
					converter = subDevice.getConverter();
				}
				Logger.log(ELogLevel.LOG_DEBUG, id + " available values before convertion : " + listValue);

				if (converter != null) {
					Logger.log(ELogLevel.LOG_DEBUG, id + " converting values");
					DeviceDriverValueConverter finalConverter = converter;
					// toList makes the converted list unmodifiable, unlike the ArrayList returned
					// when there is no converter.
					listValue = listValue.stream().map(e -> finalConverter.convertLocalToDriver(e).toString()).toList();
				}

				Logger.log(ELogLevel.LOG_DEBUG, id + " available values after convertion : " + listValue);
				return listValue;
			}
		} catch (InscoperException e) {
			e.printStackTrace();
		}
		return constraint.getValues();
	}

	@Override
	public boolean isReadOnly(SubDeviceId id) throws InscoperDeviceException {
		try {
			// A sub-device counts as read-only when it has no set function or the driver flags it
			// so.
			return !getBridge().hasSetFunction(id) || getBridge().isReadOnly(id);
		} catch (InscoperException e) {
			throw new InscoperDeviceException(e);
		}
	}

	@Override
	public boolean isGettable(SubDeviceId id) throws InscoperDeviceException {
		try {
			return getBridge().hasGetFunction(id);
		} catch (InscoperException e) {
			throw new InscoperDeviceException(e);
		}
	}

	@Override
	public boolean isCheckable(SubDeviceId id) throws InscoperDeviceException {
		try {
			return getBridge().hasCheckFunction(id);
		} catch (InscoperException e) {
			throw new InscoperDeviceException(e);
		}
	}

	@Override
	public void commitLocalValueNow(Device device, Object value) throws InscoperDeviceException {

		try {
			SubDeviceId subDeviceId = device.getIdentifier();
			Bridge bridge = getBridge();
			// Locks on the shared Bridge so concurrent direct commits do not interleave; a null
			// value calls the setter that takes no value argument.
			synchronized (bridge) {
				if (value != null) {
					bridge.setValue(subDeviceId, value.toString());
				} else {
					bridge.setValue(subDeviceId);
				}
			}

			// Reads the device back right after setting it, so its local value matches what the
			// driver reports.
			updateLocalValueImpl(Collections.singleton(device));

		} catch (InscoperException e) {
			e.printStackTrace();
			throw new InscoperDeviceException(e);
		}

	}

	/**
	 * This manager never treats a sub-device as a camera parameter.
	 */
	@Override
	protected boolean isCameraParameter(String hardware, String device) {
		return false;
	}

	/**
	 * Same test as the SubDeviceId overload, but by hardware name.
	 */
	public boolean isEmulated(String deviceName) {
		return emulatedDevices.containsKey(deviceName);
	}

}
