/*
 * Keeps target device values computed from dependency devices, using calibrations
 * (ParamGenerator2) that the CalibrationManager base stores per camera and status. The constructor
 * builds the editable parameter devices for each target and an optional auto-update switch, and
 * initDeviceListeners must be called afterwards to wire device events to the update paths. A
 * dependency or discriminant change queues a runnable on a sequential runner that applies each
 * affected target's function to the current status and commits the results together. Parameter
 * devices and calibration functions are synced both ways: commitParameterDevices writes device
 * values into the functions, and updateParameterDevices copies function values back into the
 * devices. The shared updating flag keeps these syncs and the auto-update listener from
 * re-entering one another, and accept applies the same functions to queued image parameters.
 */
package basicElement.device.calibration;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.EventDeviceDispatcher;
import basicElement.device.Hardware;
import basicElement.device.SwitcherDevice;
import basicElement.deviceManager.DeviceCreatorVisitor;
import basicElement.deviceManager.DeviceManager;
import basicElement.mda.summary.ImageParameterModifier;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.receipe.paramGenerator.DeviceDependencyFunction;
import basicElement.receipe.paramGenerator.DeviceDependencyOnCalibEnabledVisitor;
import basicElement.receipe.paramGenerator.DeviceDependencyUpdateDeviceParamVisitor;
import basicElement.receipe.paramGenerator.DeviceDependencyUpdateFunctionParamVisitor;
import basicElement.receipe.paramGenerator.DeviceDependencyViewCtrlVisitor;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.display.data.DeviceData;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;
import com.inscoper.config.iis.param.DeviceDependencyParameters;
import com.inscoper.utils.lang.Pair;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RunThreadOneByOne;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class DeviceDependencyManager extends CalibrationManager<ParamGenerator2> implements ImageParameterModifier {

	/**
	 * Configuration that supplies the targets, dependencies, discriminant devices, name and
	 * accessible parameters; every visitor in this class walks it.
	 */
	private DeviceDependencyParameters parameters;

	private List<Device> parameterDevices = new ArrayList<>();
	/**
	 * Holds the same devices as parameterDevices, grouped by the target whose function they edit,
	 * so each visitor receives only its own target's devices.
	 */
	private Map<SubDeviceId, List<Device>> parameterDevicesPerTarget = new HashMap<>();

	/**
	 * Null when the configuration has no auto-update device; every check in this class treats null
	 * as enabled.
	 */
	private SwitcherDevice autoUpdateEnabledDevice;

	/**
	 * True while a sync or the auto-update listener is running, so that value events raised by its
	 * own writes do not start the opposite sync.
	 */
	private boolean updating = false;

	/**
	 * Runs the queued update runnables one at a time, in the order they were added.
	 */
	private RunThreadOneByOne updater = new RunThreadOneByOne();

	public DeviceDependencyManager(DeviceDependencyParameters deviceDepParam, EventDeviceDispatcher eventDispatcher) {
		super(deviceDepParam.getDiscriminantDevices(), deviceDepParam.isCameraDependant());
		this.parameters = deviceDepParam;
		// Calibrations are loaded before updateParameterDevices runs at the end of the constructor
		// and reads the current one.
		reloadCalibs();

		SwitcherDeviceData autoUpdateDeviceData = deviceDepParam.getAutoUpdateDeviceData();
		if (autoUpdateDeviceData != null) {
			DeviceCreatorVisitor deviceCreator = new DeviceCreatorVisitor(new Hardware(autoUpdateDeviceData.getSubDeviceId().getDeviceId()), null, eventDispatcher, null);
			autoUpdateEnabledDevice = (SwitcherDevice) autoUpdateDeviceData.visit(deviceCreator);
			// The switch starts enabled, and its listener is only added afterwards, so this
			// initial value does not fire it.
			autoUpdateEnabledDevice.setValue(true);

			/** Add listener to update accessible parameters when value changed. */
			autoUpdateEnabledDevice.addValueListener(() -> {
				// On a toggle, the visitor changes the accessible state of the parameter devices,
				// and when the switch is turned on, every dependency is recomputed. That second
				// step only queues work, so the updating flag is already clear again when the
				// queued runs execute.
				if (!updating) {
					updating = true;
					try {
						/** update parameters accessible status */
						DeviceDependencyOnCalibEnabledVisitor deviceDependencyOnCalibEnabledVisitor = new DeviceDependencyOnCalibEnabledVisitor(this, autoUpdateEnabledDevice.getBooleanValue());
						parameters.visit(deviceDependencyOnCalibEnabledVisitor);

						if (autoUpdateEnabledDevice.getBooleanValue())
							for (SubDeviceId id : parameters.getDependencies())
								update(id);
					} finally {
						updating = false;
					}
				}
			});
		}

		/** create accessible target devices  */
		for (Pair<SubDeviceId, DeviceData> pair : deviceDepParam.getAccessibleParametersPerTarget()) {
			SubDeviceId targetId = pair.getFirst();
			DeviceData deviceData = pair.getSecond();
			DeviceCreatorVisitor deviceCreator = new DeviceCreatorVisitor(new Hardware(deviceData.getSubDeviceId().getDeviceId()), null, eventDispatcher, null);
			Device device = deviceData.visit(deviceCreator);
			parameterDevices.add(device);
			// A target can own several parameter devices; its list is created when the first one
			// arrives.
			parameterDevicesPerTarget.computeIfAbsent(targetId, k -> new ArrayList<>()).add(device);
		}

		// Initial sync from calibration to devices. It does nothing if no current calibration
		// exists and none can be created yet.
		updateParameterDevices();
	}

	/**
	 * Parameter device change: write into the calibration, then recompute all dependencies.
	 * Dependency change: recompute the targets of that id. Hardware init: refresh the devices,
	 * then recompute all of that hardware's dependencies. Discriminant change: another calibration
	 * may apply, so refresh the devices and recompute.
	 */
	public void initDeviceListeners() {
		/** add listeners to accessible parameters device */
		Map<String, List<SubDeviceId>> dependenciesHardware = new HashMap<>();
		for (Device device : parameterDevices)
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(device.getIdentifier(), () -> {
				commitParameterDevicesListener();
				update(parameters.getDependencies());
			});

		/** add listeners to dependencies devices */
		for (SubDeviceId id : parameters.getDependencies()) {
			// Grouping by hardware id registers one init listener per hardware, which recomputes
			// all of its dependencies in a single update call.
			dependenciesHardware.computeIfAbsent(id.getDeviceId(), k -> new ArrayList<>()).add(id);
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, () -> update(id));
		}
		for (Entry<String, List<SubDeviceId>> entry : dependenciesHardware.entrySet())
			AllDevices.getEventDeviceDispatcher().addDeviceInitListener(entry.getKey(), () -> {
				updateParameterDevicesListener();
				update(entry.getValue());
			});

		/** add listeners to discriminant devices */
		for (SubDeviceId id : parameters.getDiscriminantDevices())
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, () -> {
				updateParameterDevicesListener();
				update(id);
			});

	}

	/** update target's parameters device values using accessible parameters*/
	private void commitParameterDevicesListener() {
		// Skipped while calibrating, while another sync is running, or when auto-update is off.
		// Exceptions are printed so the event listener does not fail.
		if (!isCalibrating() && !updating && (autoUpdateEnabledDevice == null || autoUpdateEnabledDevice.getBooleanValue())) {
			try {
				updating = true;
				commitParameterDevices();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				updating = false;
			}
		}
	}

	/**
	 * For each target, the visitor receives the target id, that target's function from the
	 * calibration (null if there is none), and its devices. This public entry does not check the
	 * updating flag.
	 */
	public void commitParameterDevices() {
		ParamGenerator2 calibration = getCurrentCalibration();
		if (calibration != null) {
			Map<SubDeviceId, DeviceDependencyFunction> elems = calibration.getElems();
			for (Entry<SubDeviceId, List<Device>> entry : parameterDevicesPerTarget.entrySet()) {
				DeviceDependencyUpdateFunctionParamVisitor visitor = new DeviceDependencyUpdateFunctionParamVisitor(entry.getKey(), elems.get(entry.getKey()), entry.getValue());
				parameters.visit(visitor);
			}
		}
	}

	/** update accessible parameters device values using target's parameters device*/
	private void updateParameterDevicesListener() {
		// Mirror of commitParameterDevicesListener, with the same guards, but copying from the
		// calibration into the devices.
		if (!isCalibrating() && !updating && (autoUpdateEnabledDevice == null || autoUpdateEnabledDevice.getBooleanValue())) {
			try {
				updating = true;
				updateParameterDevices();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				updating = false;
			}
		}
	}

	private void updateParameterDevices() {
		ParamGenerator2 calibration = getCurrentCalibration();
		if (calibration != null) {
			Map<SubDeviceId, DeviceDependencyFunction> elems = calibration.getElems();
			for (Entry<SubDeviceId, List<Device>> entry : parameterDevicesPerTarget.entrySet()) {
				DeviceDependencyUpdateDeviceParamVisitor visitor = new DeviceDependencyUpdateDeviceParamVisitor(entry.getKey(), elems.get(entry.getKey()), entry.getValue());
				parameters.visit(visitor);
			}
		}
	}

	@Override
	public void setCalibration(Camera camera, Status usedStatus, ParamGenerator2 calib, UUID uid) {
		super.setCalibration(camera, usedStatus, calib, uid);
		// After a calibration is stored, the devices are refreshed so they show its parameters;
		// the guards still apply.
		updateParameterDevicesListener();
	}

	private ParamGenerator2 getCurrentCalibration() {
		ParamGenerator2 calib = null;
		Status status = null;
		try {
			status = AllDevices.getLocalDevicesStatus();
		} catch (Exception e) {}

		if (this.isCameraDependant()) {
			Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
			if (!cameras.isEmpty()) {
				// Camera-dependent calibrations are looked up for the first camera the set
				// returns; with no camera, the result stays null.
				Camera camera = cameras.iterator().next();
				calib = this.getCalibration(camera, status);
			}
		} else {
			calib = this.getCalibration(null, status);
		}
		// None yet for this state: the first one starts from the configured parameters
		if (calib == null && status != null && (!isCameraDependant() || !SnapAndLiveCtrl.getCameras().isEmpty())
				&& parameters.getDiscriminantDevices().stream().allMatch(status::containsParam)) {
			// The new calibration is built from the configured parameters and registered at once.
			// Its setCalibration call re-enters getCurrentCalibration through
			// updateParameterDevicesListener, unless a sync already holds the updating flag.
			calib = new ParamGenerator2(parameters);
			setCalibration(isCameraDependant() ? SnapAndLiveCtrl.getCameras().iterator().next() : null, status, calib, null);
		}

		return calib;
	}

	/** Fills res with the ids depending on idToProcess, grouped by their "distance" to them. */
	void getDepencyTreeRec(List<SubDeviceId> idToProcess, Set<SubDeviceId> processedIds, Map<SubDeviceId, DeviceDependencyFunction> fctMap, List<Set<SubDeviceId>> res) {
		Set<SubDeviceId> step = new HashSet<>();
		List<SubDeviceId> nextIdToProcess = new ArrayList<>();

		for (SubDeviceId id : idToProcess) {
			processedIds.add(id);
			for (Entry<SubDeviceId, DeviceDependencyFunction> entry : fctMap.entrySet()) {
				SubDeviceId target = entry.getKey();
				DeviceDependencyFunction fct = entry.getValue();

				if (fct != null && fct.getDependencies().contains(id) && !processedIds.contains(target)) {
					nextIdToProcess.add(target);
					step.add(target);
				}
			}
		}

		if (!step.isEmpty()) {
			res.add(step);
			getDepencyTreeRec(nextIdToProcess, processedIds, fctMap, res);
		}
	}

	/** Update target ids that depends on the changed parameter. */
	private void update(SubDeviceId deviceChanged) {
		update(Collections.singletonList(deviceChanged));
	}

	/** Update target ids that depends on one of the given changed devices. */
	private void update(Collection<SubDeviceId> devicesChanged) {
		// The guards are checked when the update is queued; inside the runnable only the
		// calibration is checked.
		if (!isCalibrating() && (autoUpdateEnabledDevice == null || autoUpdateEnabledDevice.getBooleanValue())) {

			Runnable runnable = () -> {
				List<EventDeviceDispatcher> eventDispatchers = new ArrayList<>();
				try {
					ParamGenerator2 calibration = getCurrentCalibration();
					if (calibration != null) {
						Map<SubDeviceId, DeviceDependencyFunction> elems = calibration.getElems();

						List<Device> deviceUdpated = new ArrayList<>();
						// A target is recomputed only if its function depends on a changed id, its
						// device exists and every dependency is present in the current status;
						// otherwise its value is left unchanged.
						for (SubDeviceId target : parameters.getTargets()) {
							Device device = AllDevices.getDevice(target);
							DeviceDependencyFunction fct = elems.get(target);
							if (fct != null) {
								boolean isDependency = false;
								List<SubDeviceId> dependencies = fct.getDependencies();
								for (SubDeviceId deviceChanged : devicesChanged) {
									isDependency |= dependencies.contains(deviceChanged);
								}
								if (device != null && isDependency) {
									Status devicesStatus = AllDevices.getLocalDevicesStatus();
									boolean allDependenciesPresent = true;
									List<SubDeviceId> absents = new ArrayList<>();
									for (SubDeviceId depId : dependencies) {
										allDependenciesPresent &= devicesStatus.containsParam(depId);
										if (!devicesStatus.containsParam(depId))
											absents.add(depId);
									}
									if (allDependenciesPresent) {
										EventDeviceDispatcher eventDispatcher = device.getEventDispatcher();
										if (eventDispatcher != null) {
											// Listeners are paused so the new value does not fire
											// dependency listeners and cascade into more updates.
											// The finally block resumes every paused dispatcher,
											// even after an exception.
											eventDispatcher.pauseSubDeviceListeners();
											eventDispatchers.add(eventDispatcher);
										}
										Object value = fct.apply(devicesStatus);
										device.setValue(value, false);
										deviceUdpated.add(device);
									}
								}
							}
						}

						// All new values are committed in one combined call after the loop, and
						// the list is empty when no target matched.
						DeviceManager.combinedCommitLocalValue(deviceUdpated);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					for (EventDeviceDispatcher dispatcher : eventDispatchers) {
						dispatcher.resumeSubDeviceListeners();
					}
				}
			};

			updater.add(runnable);
		}
	}

	@Override
	public File getCalibFile() {
		// Each configuration name gets its own JSON file under the DeviceDependency folder of the
		// calibration directory.
		return new File(Resources.CALIB_DIR, "DeviceDependency/" + getName() + ".json");
	}

	@Override
	public String getName() {
		return parameters.getName();
	}

	@Override
	protected ParamGenerator2 parseJson(JSONObject jsonObject, UUID uid) throws JSONException {
		// The configured parameters are passed along with the JSON to build the calibration.
		return new ParamGenerator2(this.parameters, jsonObject);
	}

	@Override
	protected JSONObject toJson(ParamGenerator2 calib) throws JSONException {
		return calib.toJson();
	}

	public DeviceDependencyParameters getParameters() {
		return parameters;
	}

	public Collection<SubDeviceId> getTargets() {
		return parameters.getTargets();
	}

	public Collection<? extends SubDeviceId> getInterpolators() {
		return parameters.getDependencies();
	}

	@Override
	public void accept(Collection<SimpleImageParameters> imageParamsList, BooleanSupplier interruptStatus) throws InscoperException {
		Iterator<SimpleImageParameters> imageParamsIte = imageParamsList.iterator();
		while (imageParamsIte.hasNext() && !interruptStatus.getAsBoolean()) {
			SimpleImageParameters params = imageParamsIte.next();
			try {
				ParamGenerator2 calib = getCalibration(AllDevices.getCamera(params.getCamera()), params.getStatus());
				if (calib != null) {
					for (SubDeviceId target : getTargets()) {
						DeviceDependencyFunction fct = calib.getElems().get(target);
						if (fct != null) {
							Object newParam = fct.apply(params.getStatus());
							if (newParam != null) {
								params.getStatus().addParam(new StatusParam(target, newParam));
							}
						}
					}
				}
			} catch (Exception e) {
				continue;
			}
		}
	}

	@Override
	public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> createViewAndCtrl() {
		return parameters.visit(new DeviceDependencyViewCtrlVisitor(this));
	}

	public List<Device> getParameterDevices() {
		// The returned list is a new list each time, with the auto-update switch, if there is one,
		// appended last.
		List<Device> devices = new ArrayList<>(parameterDevices);
		if (autoUpdateEnabledDevice != null)
			devices.add(autoUpdateEnabledDevice);
		return devices;
	}

	public SwitcherDevice getAutoUpdateEnabledDevice() {
		return autoUpdateEnabledDevice;
	}

	@Override
	public int getPriority() {
		return Integer.MAX_VALUE;
	}
}
