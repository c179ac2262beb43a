/*
 * Keeps a static registry of the microscope's devices. updateConfig rebuilds the per-configuration
 * objects from a MicroscopeConfigData: the device manager, cameras, calibration and dependency
 * managers, stages, FRAP scanner, trigger groups and scaler id lists. initAllDrivers then
 * initializes the device managers. Init and close listeners, registered once on the shared
 * EventDeviceDispatcher, rebuild the subDevices map that every lookup, status snapshot and bulk
 * update reads under that map's own lock. The expected order is updateConfig first, then
 * initAllDrivers, because the map is filled only from the managers that updateConfig has put in
 * deviceManagers.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraManager;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.fastflim.FlimCalibrationManager;
import basicElement.device.calibration.jetraw.JetrawCalibrationManager;
import basicElement.device.calibration.merfish.MerfishFocusLockCalibrationManager;
import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibrationManager;
import basicElement.device.calibration.pcoflim.PcoFlimReferencingCalibrationManager;
import basicElement.device.calibration.shadingcorrection.ShadingCorrectionManager;
import basicElement.deviceManager.DeviceManager;
import basicElement.deviceManager.DeviceManagerBase;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.mda.postAcquisition.dataProcessor.JetrawLibrary;
import basicElement.mda.summary.PresetChannel;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.RoiData;

import com.inscoper.api.Bridge;
import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.iis.MicroscopeConfigData;
import com.inscoper.config.iis.devices.StageData;
import com.inscoper.config.iis.devices.camera.CameraData;
import com.inscoper.config.iis.devices.camera.CameraTriggerGroup;
import com.inscoper.config.iis.devices.camera.ConfocalNLData;
import com.inscoper.config.iis.param.DeviceDependencyParameters;
import com.inscoper.utils.collection.WrappedCollection;
import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.DisplayError;
import com.inscoper.utils.lang.Pair;

import controller.LoadingAcquisitionCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import main.application.Appli;
import main.application.MainWindow;

/**
 * Every member is static and the constructor is private, so the class acts as a single global
 * registry shared by the whole application.
 */
public class AllDevices {

	/**
	 * Id of the focus device. getFocus resolves it to a NumberDevice, and it is replaced on each
	 * updateConfig.
	 */
	private static SubDeviceId focus;
	/**
	 * Stages are keyed by their StageData name, so a later stage with the same name overwrites an
	 * earlier one.
	 */
	private static Map<String, Stage> stages = new HashMap<>();
	/**
	 * The getter hands out this live set, so callers see it being cleared and refilled by
	 * updateConfig.
	 */
	private static Set<SubDeviceId> focusMapDiscriminantDevices = new HashSet<>();
	private static SubDeviceId objectives = null;
	/**
	 * Ids of image scalers. The device getters skip any id that has no registered device.
	 */
	private static List<SubDeviceId> imageScalersInv = new ArrayList<>();
	private static List<SubDeviceId> imageScalersMult = new ArrayList<>();
	/**
	 * Assigned only when the configuration has a FLIM section and the manager constructor does not
	 * throw.
	 */
	private static FlimCalibrationManager flim;
	/**
	 * Maps each id to its device, and also serves as the lock object: every read and the rebuild
	 * in updateDeviceMap synchronize on it.
	 */
	private static Map<SubDeviceId, Device> subDevices = new HashMap<>();
	/**
	 * Makes sure repeated initAllDrivers calls register the dispatcher's init and close listeners
	 * only once.
	 */
	private static boolean initCloseListenerAdded = false;

	/**
	 * Shared by the device manager, the cameras, the dependency managers and the FRAP device.
	 */
	private static final EventDeviceDispatcher eventDeviceDispatcher;

	static {
		// Static initializers run in the order they appear in the source, so the dispatcher exists
		// before the later block passes it to CameraManager.
		eventDeviceDispatcher = new EventDeviceDispatcher();
	}

	private static final List<DeviceManagerBase> deviceManagers;
	private static final CameraManager cameraManager;

	/**
	 * Reflects the outcome of the most recent initAllDrivers call.
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Ids whose current value is read from the local device instead of being queried in
	 * updateGetDevicesStatus. updateConfig clears this set.
	 */
	private static Set<SubDeviceId> automaticDevices = new HashSet<>();

	/**
	 * The confocal configuration from the last updateConfig, kept so that its listener can be
	 * removed when a new configuration is loaded.
	 */
	private static ConfocalNLData confocalNL;
	/**
	 * Held as one stored instance so that updateConfig can pass the very same object to
	 * removeAfterDeviceParamChangeListener that it passed to addAfterDeviceParamChangeListener.
	 */
	private static final Consumer<Iterable<SubDeviceId>> confocalNLRestarter = ids->autoRestartConfocalNLLive(ids);
	/**
	 * Filled with the confocal group first, when present, then with the groups from the
	 * configuration.
	 */
	private static List<CameraTriggerGroup> cameraTriggerGroups = new ArrayList<>();

	static {
		deviceManagers = new ArrayList<>();
		cameraManager = new CameraManager(eventDeviceDispatcher);
	}

	private static List<DeviceDependencyManager> deviceDependencyManagers = new ArrayList<>();
	private static PcoFlimDarkFieldCalibrationManager darkfieldManager;
	private static PcoFlimReferencingCalibrationManager bracketingManager;
	private static MerfishFocusLockCalibrationManager merfishFocusLockManager;
	private static JetrawCalibrationManager jetrawCalibManager;
	/**
	 * Set by initAllDrivers, and true only when every device manager reported itself initialized.
	 */
	private static boolean initialized = false;
	private static AutoUpdateDeviceService autoUpdateThread;
	private static InscoperDeviceManagerV2 inscoperDeviceManager;
	private static DeviceImagingManager deviceImagingManager = new DeviceImagingManager();
	private static FrapScannerDevice frap;
	private static ShadingCorrectionManager shadingCorrectionManager;

	private AllDevices(){

	}

	public static InscoperDeviceManagerV2 getInscoperDeviceManager() {
		return inscoperDeviceManager;
	}

	/**
	 * Rebuilds every configuration-dependent object. subDevices is not touched here; it changes on
	 * the next device init or close event.
	 */
	public static void updateConfig(MicroscopeConfigData microscopeConfigData, String configDir) {
		deviceManagers.clear();
		automaticDevices.clear();
		// The new manager becomes the only entry in deviceManagers, so later init, close and wait
		// calls act on it alone.
		inscoperDeviceManager = new InscoperDeviceManagerV2(eventDeviceDispatcher, microscopeConfigData, configDir);
		deviceManagers.add(inscoperDeviceManager);
		
		List<CameraDevice> cameras = new ArrayList<>();
		// Creates one CameraDevice per camera entry, each bound to the new manager and the shared
		// dispatcher.
		for(CameraData cameraData: microscopeConfigData.getCameras()) {
			cameras.add(new CameraDevice(cameraData, inscoperDeviceManager, eventDeviceDispatcher));
		}
		
		cameraManager.setCameras(cameras);

		if(microscopeConfigData.getFlim() != null) {
			try {
				flim = new FlimCalibrationManager(microscopeConfigData.getFlim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		deviceDependencyManagers.clear();
		// Each dependency manager attaches its device listeners right after it is built, before it
		// is added to the list.
		for(DeviceDependencyParameters deviceDepParam : microscopeConfigData.getDeviceDependencies()) {
			final DeviceDependencyManager deviceDepManager = new DeviceDependencyManager(deviceDepParam, eventDeviceDispatcher);
			deviceDepManager.initDeviceListeners();
			deviceDependencyManagers.add(deviceDepManager);
		}

		// Both PCO FLIM managers exist only when a PCO FLIM camera name is configured; otherwise
		// their getters return null.
		if(microscopeConfigData.getPcoFlimCameraName() != null){
			darkfieldManager = new PcoFlimDarkFieldCalibrationManager(microscopeConfigData.getPcoFlimDarkfieldDeviceDiscriminants());
			bracketingManager = new PcoFlimReferencingCalibrationManager(microscopeConfigData.getPcoFlimBracketingDeviceDiscriminants());
		} else {
			darkfieldManager = null;
			bracketingManager = null;
		}

		if(microscopeConfigData.isJetrawAvailable()) {
			jetrawCalibManager = new JetrawCalibrationManager(microscopeConfigData.getJetrawDiscriminants());
			// Catching Throwable also covers Errors raised while loading the library. These are
			// shown to the user, and the calibration manager stays assigned.
			try {
				JetrawLibrary.init();
			} catch(Throwable e) {
				DisplayError.display(MainWindow.getStage(), I18N.get(301, e.getMessage()));
			}
		} else {
			jetrawCalibManager = null;
		}

		if(microscopeConfigData.isMerfishFocusLock() && microscopeConfigData.getMerfishFocusLockId() != null) {
			merfishFocusLockManager = new MerfishFocusLockCalibrationManager(microscopeConfigData.getMerfishFocusLockDiscriminants(), microscopeConfigData.getMerfishFocusLockId(), microscopeConfigData.getMerfishFocusLockCameraName());
		} else {
			merfishFocusLockManager = null;
		}
		
		// An empty discriminant list is used when there is no shading data, so a
		// ShadingCorrectionManager is created on every updateConfig.
		final List<SubDeviceId> shadingCorrectionDiscriminants;
		if(microscopeConfigData.getShadingCorrectionData() != null) {
			shadingCorrectionDiscriminants = microscopeConfigData.getShadingCorrectionData().getDiscriminants();
		} else {
			shadingCorrectionDiscriminants = Collections.emptyList();
		}
		shadingCorrectionManager = new ShadingCorrectionManager(shadingCorrectionDiscriminants);
		
		// The previous auto-update service is stopped before a new one may replace it. A new one
		// starts only when devices to update are listed.
		if(autoUpdateThread != null) {
			autoUpdateThread.stop();
			autoUpdateThread = null;
		}
		if(microscopeConfigData.getDeviceToUpdate() != null && !microscopeConfigData.getDeviceToUpdate().isEmpty()) {
			autoUpdateThread = new AutoUpdateDeviceService(microscopeConfigData.getDeviceToUpdate());
			startAutoUpdateThread();
		}
		
		// The previous FRAP device is cleared before it is replaced or dropped.
		if(frap != null) {
			frap.clear();
		}
		if(microscopeConfigData.getIlda() != null) {
			frap = new FrapScannerDevice(microscopeConfigData.getIlda(), eventDeviceDispatcher);
		} else {
			frap = null;
		}
		
		focus = microscopeConfigData.getFocus();
		stages.clear();
		for(StageData stage : microscopeConfigData.getStages()) {
			stages.put(stage.getName(), new Stage(stage));
		}
		
		cameraTriggerGroups.clear();
		// The listener is removed using the previous confocal device id, before the field is
		// overwritten.
		if(confocalNL != null) {
			eventDeviceDispatcher.removeAfterDeviceParamChangeListener(confocalNL.getDeviceId(), confocalNLRestarter);
		}
		if(microscopeConfigData.getConfocalNLData() != null) {
			confocalNL = microscopeConfigData.getConfocalNLData();
			eventDeviceDispatcher.addAfterDeviceParamChangeListener(confocalNL.getDeviceId(), confocalNLRestarter);
			cameraTriggerGroups.add(confocalNL);
		}
		if(microscopeConfigData.getCameraTriggerGroups() != null) {
			cameraTriggerGroups.addAll(microscopeConfigData.getCameraTriggerGroups());
		}
		
		focusMapDiscriminantDevices.clear();
		focusMapDiscriminantDevices.addAll(microscopeConfigData.getFocusMapDiscriminantDevices());
		objectives = microscopeConfigData.getObjectives();
		
		imageScalersInv.clear();
		imageScalersInv.addAll(microscopeConfigData.getImageScalersInv());
		imageScalersMult.clear();
		imageScalersMult.addAll(microscopeConfigData.getImageScalersMult());	
	}

	/**
	 * Runs after parameters of the confocal device change. It acts only when a live camera belongs
	 * to the confocal group, live is running and no restart is in progress. A change in the
	 * active-status parameters pauses and restarts live. Otherwise, if the local status contains
	 * the active status and the confocal camera's sequence is running, that sequence is stopped
	 * and restarted continuously.
	 */
	protected static void autoRestartConfocalNLLive(Iterable<SubDeviceId> ids) {
		boolean confocalNLCameras = false;
		for(Camera camera: SnapAndLiveCtrl.getCameras()) {
			// For example, if the live cameras are A and B and the confocal group lists B, this
			// ends true.
			confocalNLCameras |= confocalNL.getCameras().contains(camera.getDeviceName());
		}
		boolean activeChannelChanged = false;
		for(SubDeviceId id: ids) {
			// True when any changed id appears among the parameters of the confocal active status.
			activeChannelChanged |= confocalNL.getActiveStatus().containsParam(id);
		}
		
		try {
			final Bridge bridge = InscoperDeviceManagerV2.getBridge();
			final com.inscoper.api.Camera confocalNlCameraObj = bridge.getCamera(confocalNL.getDeviceId());
			if(confocalNLCameras && SnapAndLiveCtrl.isLiveRunning() && !SnapAndLiveCtrl.getCurrent().isLiveRestarting()) {
				if(activeChannelChanged) {
					SnapAndLiveCtrl.getCurrent().pauseLive();
					SnapAndLiveCtrl.getCurrent().startLive();
				} else {
					if(ReceipeUtils.containsStatus(getLocalDevicesStatus(), confocalNL.getActiveStatus())) {
						if(confocalNlCameraObj != null) {
							if(confocalNlCameraObj.isSequenceRunning()) {
								confocalNlCameraObj.stopSequenceAcquisition();
								confocalNlCameraObj.startContinuousSequenceAcquisition();
							}
						}
					}
				}
			}
		} catch(Exception e) {
			// Any failure, including one from the bridge lookup above, is shown to the user rather
			// than propagated to the dispatcher.
			DisplayError.display(MainWindow.getStage(), e);
		}
	}

	public static List<DeviceDependencyManager> getDeviceDependencyManagers() {
		return deviceDependencyManagers;
	}
	
	/**
	 * When sendGetIfAvailable is true, readable devices have their values fetched; every other
	 * device has its local value committed. When it is false, every device goes to the commit
	 * list.
	 */
	public static void updateAllDeviceValue(boolean sendGetIfAvailable) {
		final List<Device> deviceToSet = new ArrayList<>();
		final List<Device> deviceToGet = new ArrayList<>();
		for(Device device: getAllAvailableDevices()) {
			if(sendGetIfAvailable && device.isReadable()) {
				deviceToGet.add(device);
			} else {
				deviceToSet.add(device);
			}
		}
		DeviceManager.combinedCommitLocalValue(deviceToSet);
		DeviceManager.combinedUpdateLocalValue(deviceToGet, null);
	}
	
	/**
	 * Returns a copy taken under the lock, so callers can iterate without holding it while the map
	 * is rebuilt.
	 */
	public static Collection<Device> getAllAvailableDevices(){
		synchronized(subDevices) {
			return new ArrayList<>(subDevices.values());
		}
	}
	
	public static Collection<SubDeviceId> getAllAvailableSubDeviceIds(){
		synchronized(subDevices) {
			return new ArrayList<>(subDevices.keySet());
		}
	}

	public static NumberDevice getFocus() {
		return getDevice(NumberDevice.class, focus);
	}
	
	public static Stage getStage(String name) {
		return stages.get(name);
	}
	
	public static Collection<Stage> getStages(){
		return stages.values();
	}

	public static Set<SubDeviceId> getFocusMapDiscriminantDevices() {
		return focusMapDiscriminantDevices;
	}

	public static Device getObjectives() {
		return getDevice(objectives);
	}
	
	public static SubDeviceId getObjectivesId() {
		return objectives;
	}

	public static Collection<SubDeviceId> getWaitTimerSubDeviceIds(){
		// A view that maps each cached timer pair to its wait-timer id, so it follows later
		// additions to timeDevice.
		return new WrappedCollection<Pair<SubDeviceId, SubDeviceId>, SubDeviceId>(timeDevice.values(), Pair::getSecond);
	}

	public static final boolean isTimeSubDevice(SubDeviceId id) {
		return getWaitTimerSubDeviceIds().contains(id);
	}

	/**
	 * Caches the start and wait timer ids per index. computeIfAbsent asks the bridge to create a
	 * timer device only the first time an index is requested. A failed creation stores a pair of
	 * nulls, and that pair is returned afterwards.
	 */
	private static Map<Integer, Pair<SubDeviceId, SubDeviceId>> timeDevice = new HashMap<>();
	public static SubDeviceId getStartTimerSubDeviceId(int idx) {
		return timeDevice.computeIfAbsent(idx, AllDevices::createTimeDevice).getFirst();
	}

	public static SubDeviceId getWaitTimerSubDeviceId(int idx) {
		return timeDevice.computeIfAbsent(idx, AllDevices::createTimeDevice).getSecond();
	}

	private static Pair<SubDeviceId, SubDeviceId> createTimeDevice(int idx) {
		SubDeviceId startTimerSubDeviceId = null;
		SubDeviceId waitTimerSubDeviceId = null;
		try {
			String startRecipeId;
			String waitRecipeId;
			// Index 0 uses the plain recipe ids, other indices get a suffix
			if(idx == 0) {
				startRecipeId = "StartTimerRecipeId";
				waitRecipeId = "WaitTimerRecipeId";
			} else {
				// For example, idx 3 gives "StartTimerRecipeId30" and "WaitTimerRecipeId3": the
				// start id has an extra 0 appended after the index.
				startRecipeId = "StartTimerRecipeId"+idx+"0";
				waitRecipeId = "WaitTimerRecipeId"+idx;
			}
			InscoperDeviceManagerV2.getBridge().createTimeDevice(idx, startRecipeId, waitRecipeId);
			startTimerSubDeviceId = InscoperDeviceManagerV2.getBridge().getStartTimerSubDeviceId(idx);
			waitTimerSubDeviceId = InscoperDeviceManagerV2.getBridge().getWaitTimerSubDeviceId(idx);
		} catch (InscoperException e) {
			e.printStackTrace();
		}
		return new Pair<SubDeviceId, SubDeviceId>(startTimerSubDeviceId, waitTimerSubDeviceId);
	}
	
	public static CameraDevice getCamera(String name) {
		return cameraManager.getCameraDevice(name);
	}

	public static CameraDevice getCameraByDeviceId(String name) {
		return cameraManager.getCameraByDeviceId(name);
	}

	/**
	 * Returns the first camera whose ROI group equals name, or null when none matches.
	 */
	public static CameraDevice getCameraByRoiGroup(String name) {
		for(CameraDevice camera : cameraManager.getAllCameras()) {
			if(camera.getRoiGroup().equals(name)) {
				return camera;
			}
		}
		return null;
	}
	
	public static Device getDevice(final SubDeviceId id) {
		synchronized(subDevices) {
			return subDevices.get(id);
		}
	}
	
	/**
	 * Returns null when the class is null, no device is registered for the id, or the device is
	 * not an instance of the class or a subclass of it.
	 */
	public static <T extends Device> T getDevice(final Class<T> filterClazz, final SubDeviceId id) {
		final Device device = getDevice(id);
		if(filterClazz != null && device != null && (filterClazz.isAssignableFrom(device.getClass()))) {
			return filterClazz.cast(device);
		}
		return null;
	}
	
	public static Device getDevice(final String hardwareDesc, final String deviceDesc) {
		// Builds a fresh SubDeviceId from the two descriptions, so the lookup depends on
		// SubDeviceId equality rather than identity.
		return getDevice(new SubDeviceId(hardwareDesc, deviceDesc));
	}

	public static List<Device> getImageScalersInv() {
		List<Device> res = new ArrayList<>();
		for(SubDeviceId id : imageScalersInv) {
			final Device device = getDevice(id);
			if(device != null) {
				res.add(device);
			}
		}

		return res;
	}
	
	/**
	 * Unlike getImageScalersInv, this list also ends with the objectives id when one is
	 * configured.
	 */
	public static List<SubDeviceId> getImageScalersInvIds() {
		List<SubDeviceId> res = new ArrayList<>();
		res.addAll(imageScalersInv);

		if(objectives != null) {
			res.add(objectives);
		}
		
		return res;
	}

	public static List<Device> getImageScalersMult() {
		List<Device> res = new ArrayList<>();
		for(SubDeviceId id : imageScalersMult) {
			final Device device = getDevice(id);
			if(device != null) {
				res.add(device);
			}
		}

		return res;
	}
	
	public static List<SubDeviceId> getImageScalersMultIds() {	
		return new ArrayList<>(imageScalersMult);
	}
	
	public static FrapScannerDevice getFrap(){
		return frap;
	}

	public static FlimCalibrationManager getFlim() {
		return flim;
	}

	/**
	 * Builds the status from cached device values while holding the lock. Devices whose value is
	 * null are left out.
	 */
	public static Status getLocalDevicesStatus() throws InscoperException {
		synchronized(subDevices) {
			Status status = new Status();
			for(Device device : subDevices.values()) {
				Object value = device.getValue();
				if(value != null) {
					status.addParam(device.getIdentifier(), value);
				}
			}
			return status;
		}
	}
	
	/**
	 * Same content as getLocalDevicesStatus, but as an unnamed PresetChannel built from a snapshot
	 * copy.
	 */
	public static PresetChannel getLocalPresetChannel() {
		final PresetChannel status = new PresetChannel("");
		for(Device device : getAllAvailableDevices()) {
			Object value = device.getValue();
			if(value != null) {
				status.put(device.getIdentifier(), value);
			}
		}
		return status;
	}

	/**
	 * Once loading has ended, the devices are split into two groups. Readable, non-camera,
	 * non-automatic devices are queried through ReceipeUtils; every other device contributes its
	 * local value. If any exception is thrown, or loading has not ended, the local status is
	 * returned instead.
	 */
	public static Status updateGetDevicesStatus() throws InscoperException {
		if(LoadingAcquisitionCtrl.getLoadingEnded().get()) {
			try {
				final List<Device> idsToGetFromApi = getAllAvailableDevices().stream().filter(device->device.isReadable() && cameraManager.getCamera(device.getHardwareDescription()) == null && !isAutomaticSubdevice(device.getIdentifier())).toList();
				// This predicate is the exact negation of the one above, so each device lands in
				// exactly one of the two lists.
				final List<Device> cameraSubDevices = getAllAvailableDevices().stream().filter(device->!device.isReadable() || cameraManager.getCamera(device.getHardwareDescription()) != null || isAutomaticSubdevice(device.getIdentifier())).toList();
				final Status currentStatus = ReceipeUtils.getCurrentStatus(idsToGetFromApi);
				for(Device cameraSubDevice: cameraSubDevices) {
					Object value = cameraSubDevice.getValue();
					if(value != null) {
						currentStatus.addParam(cameraSubDevice.getIdentifier(), value);
					}
				}
				return currentStatus;
			} catch (Exception e) {
			}
		}
		return getLocalDevicesStatus();
	}

	public static CameraManager getCameraManager() {
		return cameraManager;
	}
	
	/**
	 * Unlike getLocalPresetChannel, null values are kept here, and every element is created with
	 * the flag set to true.
	 */
	public static PresetChannel getCurrentChannel(){
		final Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();
		for(Device device: AllDevices.getAllAvailableDevices()) {
			allElements.put(device.getIdentifier(), new ChannelElement(device.getIdentifier(), device.getValue(), true));
		}

		return new PresetChannel("Current Channel", allElements);
	}

	public static void startAutoUpdateThread() {
		if(autoUpdateThread != null) {
			autoUpdateThread.start();
		}
	}

	public static void pauseAutoUpdateThread() {
		if(autoUpdateThread != null) {
			autoUpdateThread.pause();
		}
	}

	public static void resumeAutoUpdateThread() {
		if(autoUpdateThread != null) {
			autoUpdateThread.resume();
		}
	}

	public static void stopAutoUpdateThread() {
		if(autoUpdateThread != null) {
			autoUpdateThread.stop();
		}
	}

	public static List<DeviceManagerBase> getDeviceManagers() {
		// Callers get a read-only view, so the list itself can be changed only through
		// updateConfig.
		return Collections.unmodifiableList(deviceManagers);
	}

	public static void startDeviceManager() throws InscoperDeviceException {
		for(DeviceManagerBase manager : getDeviceManagers()) {
			manager.init();
		}
	}

	public static void stopDeviceManager() throws InscoperDeviceException {
		for(DeviceManagerBase manager : getDeviceManagers()) {
			manager.close();
		}
	}

	public static PcoFlimDarkFieldCalibrationManager getDarkfieldManager() {
		return darkfieldManager;
	}

	public static PcoFlimReferencingCalibrationManager getBracketingManager() {
		return bracketingManager;
	}

	public static MerfishFocusLockCalibrationManager getMerfishFocusLockManager() {
		return merfishFocusLockManager;
	}

	public static void waitSendSetCmdEnded() {
		for(DeviceManagerBase manager : getDeviceManagers()) {
			manager.waitSendSetCmdEnded();
		}
	}

	public static EventDeviceDispatcher getEventDeviceDispatcher() {
		return eventDeviceDispatcher;
	}

	/**
	 * An init failure is shown to the user and the loop continues with the remaining managers.
	 * With no managers at all, allMatch yields true.
	 */
	public static void initAllDrivers() {
		if(!initCloseListenerAdded) {
			// Both listeners rebuild the whole device map whenever any device opens or closes.
			eventDeviceDispatcher.addAnyDeviceInitListener(()->updateDeviceMap());
			eventDeviceDispatcher.addAnyDeviceCloseListener(()->updateDeviceMap());
			initCloseListenerAdded = true;
		}
		for(DeviceManagerBase manager : getDeviceManagers()) {
			try {
				manager.init();
			} catch (InscoperDeviceException e) {
				DisplayError.display(Appli.getStage(), e);
			}
		}
		initialized = getDeviceManagers().stream().allMatch(DeviceManagerBase::isInitialized);
	}

	/**
	 * Clears and refills the map in this order: manager sub-devices, then dependency parameter
	 * devices, then camera software-crop devices. A later entry with the same id replaces an
	 * earlier one.
	 */
	private static void updateDeviceMap() {
		synchronized(subDevices) {
			subDevices.clear();
			for(DeviceManagerBase manager : getDeviceManagers()) {
				for(Device device: manager.getSubDevices()) {
					for(Device subDevice: device.getSubDevice()) {
						subDevices.put(subDevice.getIdentifier(), subDevice);
					}
				}
			}
			for(DeviceDependencyManager manager : deviceDependencyManagers) {
				for(Device subDevice: manager.getParameterDevices()) {
					subDevices.put(subDevice.getIdentifier(), subDevice);
				}
			}
			for(CameraDevice cameraDevice: cameraManager.getAllCameras()) {
				for(Device subDevice: cameraDevice.getSoftwareCropSubDevices()) {
					subDevices.put(subDevice.getIdentifier(), subDevice);
				}
			}
		}
	}

	/**
	 * Only initialized managers are closed. A failure is printed and the remaining managers are
	 * still closed.
	 */
	public static void closeAllDrivers() {
		for(DeviceManagerBase manager : getDeviceManagers()) {
			if(manager.isInitialized()) {
				try {
					manager.close();
				} catch (InscoperDeviceException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static JetrawCalibrationManager getJetrawCalibrationManager() {
		return jetrawCalibManager;
	}

	/**
	 * Returns the FRAP scanner's constant ROIs, or an empty list when no FRAP device is
	 * configured.
	 */
	public static List<Pair<String, RoiData>> getConstantRois(){
		FrapScannerDevice frap = getFrap();
		if(frap != null) {
			return frap.getConstantRois();
		}
		return Collections.emptyList();
	}

	/**
	 * Marks an id so that updateGetDevicesStatus takes its value locally. The mark lasts until the
	 * next updateConfig.
	 */
	public static void addAutomaticSubdevice(SubDeviceId id) {
		automaticDevices.add(id);
	}

	public static boolean isAutomaticSubdevice(SubDeviceId id) {
		return automaticDevices.contains(id);
	}

	/**
	 * The confocal group, when configured, comes first, followed by the groups from the
	 * configuration.
	 */
	public static Iterable<CameraTriggerGroup> getCameraTriggerGroups() {
		return cameraTriggerGroups;
	}

	public static ShadingCorrectionManager getShadingCorrectionManager() {
		return shadingCorrectionManager;
	}

	public static DeviceImagingManager getDeviceImagingManager() {
		return deviceImagingManager;
	}
	
	
}
