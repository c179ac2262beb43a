/*
 * Connects an ILDA scanner configuration to Inscoper device statuses and recipes. The constructor
 * builds the FRAP, TIRF, illumination and constant-ROI mode objects from IldaData and registers a
 * listener on every sub-device they depend on. A change to one of those sub-devices queues a task
 * on a single runner, which starts a looping scan through a recipe or stops it. The central step
 * is group(). For each active mode it turns ROI generators into multi-parameter commands, taking
 * roi and manip ROI indices from two pools and appending the load, select and start commands to a
 * status. Indices are recorded per IldaRoiGroup, so live scanning, duration computation,
 * fire-on-click and acquisition each free and rebuild only their own set, under roiIdxLock.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraBase;
import basicElement.device.calibration.frap.FrapCalibration;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.FrapChannelSummary;
import basicElement.mda.summary.ImageParameters;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointDouble;
import basicElement.roi.RoiData;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.StringVector;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.ilda.ConstantRoisModeData;
import com.inscoper.config.ilda.IldaData;
import com.inscoper.config.ilda.IldaFunctionData;
import com.inscoper.utils.fx.widgets.DisplayError;
import com.inscoper.utils.lang.ObjectComparator;
import com.inscoper.utils.lang.Pair;
import com.inscoper.utils.logger.Logger;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.RoiCameraPosition;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import main.application.Appli;
import main.application.MainWindow;

import utils.RunThreadOneByOne;

/**
 * Devide Interface between Ilda & Inscoper<br>
 * <i>Sont cachées ici tous les moyens d'activer le frap d'Ilda</i>
 *
 */
@SuppressWarnings("serial")
public class FrapScannerDevice {

	/**
	 * A channel counts as FRAP when the global FRAP device exists and the status generated for the
	 * channel matches that device's active channel elements. A failure to generate the status
	 * counts as not FRAP.
	 */
	public static final Predicate<PresetChannel> frapChannelPredicate = (chan)->{
		try {
			return AllDevices.getFrap()!=null && AllDevices.getFrap().isFrapChannel(chan.generateStatus());
		} catch (InscoperException e) {
			e.printStackTrace();
			return false;
		}
	};

	public static final int FRAP_ON_CLICK_SHAPE_NUMBER = 0;
	public static final int MIN_SHAPE_NUMBER_ACQ = 1;

	/**
	 * Values keyed by laser name. Both maps feed the set of sub-devices that trigger a scan
	 * update, and the power ids also join activeChannelIds.
	 */
	private Map<String, SubDeviceId> laserShutterMap, laserPowerMap;
	private SubDeviceId repetitionDevice;
	/**
	 * These flags are only passed on to the FrapHereDevice that getFrapHereDevice creates.
	 */
	private boolean xFrapInversed, yFrapInversed, xAndyFrapInversed;
	private PointDouble[] frapJoystickStep;

	private List<IldaConstantRoisMode> roiConstantList = new ArrayList<>();
	private IldaFrapMode frap;
	private IldaTirfMode tirf;
	private IldaIlluminationMode illumination;
	/**
	 * ILDA functions keyed by name. Commands are resolved through fixed names such as
	 * "LoadOneManipRoi", "Repetition" or "DurationExpected", and a missing name makes the matching
	 * feature return null or be skipped.
	 */
	private Map<String, IldaFunctionData> frapParamMap = new HashMap<>();

	private String deviceName;

	/**
	 * Selected channel is Frap channel
	 */
	private boolean imaging;

	/**
	 * Each group owns the indices it allocated. Freeing LIVE before a new live scan therefore
	 * leaves the indices of an ACQUISITION or FIRE_ON_CLICK upload untouched.
	 */
	private static enum IldaRoiGroup{
		FIRE_ON_CLICK,
		LIVE,
		ACQUISITION,
		DURATION_COMPUTATION;
	}

	/**
	 * Guards both pools and both per-group maps. Allocation in group() and release in
	 * freeManipAndRoiIdx both happen inside this lock.
	 */
	private final Object roiIdxLock = new Object();
	/**
	 * Roi indices and manip ROI indices come from separate pools, so the two kinds are numbered
	 * independently.
	 */
	private final IntegerPool roiIdxPool = new IntegerPool(1);
	private final IntegerPool manipRoiPool = new IntegerPool(1);

	/**
	 * List<Integer> contains roiIndex to load in MI file.
	 * Integer manipRoi index in MI file.
	 */
	private final Map<IldaRoiGroup, Map<List<Integer>, Integer>> manipLoadedByGroup = new EnumMap<>(IldaRoiGroup.class);
	/**
	 * A generator found again in the same group reuses its roi index through computeIfAbsent, so
	 * its shape is not uploaded twice. Lookup relies on the generator's equals and hashCode.
	 */
	private final Map<IldaRoiGroup, Map<RoiIldaParametersGenerator, Integer>> roisLoadedByGroup = new EnumMap<>(IldaRoiGroup.class);

	/**
	 * Dependencies of all modes plus the laser power ids. fire() keeps only the function
	 * parameters whose id appears here.
	 */
	private List<SubDeviceId> activeChannelIds;
	private SubDeviceId imagingModeId;
	private SubDeviceId durationExpectedId;

	/**
	 * The order matters: initContinuousScanListener reads the laser maps, imagingModeId and the
	 * mode fields, so it runs only after all of them are assigned.
	 */
	public FrapScannerDevice(IldaData ildaData, EventDeviceDispatcher eventDispatcher) {
		this.laserShutterMap = ildaData.getLaserShutterMap();
		this.laserPowerMap = ildaData.getLaserPowerMap();
		// Collectors.toMap throws IllegalStateException if two function entries share a name.
		this.frapParamMap = ildaData.getFunctionDataList().stream().collect(Collectors.toMap(IldaFunctionData::getName, e->e));
		this.repetitionDevice = getSubDeviceIdFromMap("Repetition");
		if(this.repetitionDevice!=null) {
			AllDevices.addAutomaticSubdevice(this.repetitionDevice);
		}
		this.imagingModeId = getSubDeviceIdFromMap("ImagingMode");
		this.deviceName = ildaData.getIldaDeviceName();
		this.xFrapInversed = ildaData.isXFrapInversed();
		this.yFrapInversed = ildaData.isYFrapInversed();
		this.xAndyFrapInversed = ildaData.isXAndYFrapInversed();
		if(ildaData.getFrapData() != null) {
			this.frap = new IldaFrapMode(ildaData.getIldaDeviceName(), ildaData.getFrapData());
		}
		if(ildaData.getTirfData() != null) {
			this.tirf = new IldaTirfMode(ildaData.getIldaDeviceName(), ildaData.getTirfData());
		}
		if(ildaData.getIlluminationData() != null) {
			this.illumination = new IldaIlluminationMode(ildaData.getIldaDeviceName(), ildaData.getIlluminationData());
		}
		for (ConstantRoisModeData roiConstant : ildaData.getRoiConstantList()) {
			this.roiConstantList.add(new IldaConstantRoisMode(ildaData.getIldaDeviceName(),roiConstant));
		}

		initContinuousScanListener();

		List<IldaMode> rois = getAllFrapRoi();

		// Remove null ids
		this.activeChannelIds = new ArrayList<>(rois.stream().flatMap(mode -> mode.getDependencies().stream()).filter(e->e!=null).distinct().toList());
		this.activeChannelIds.addAll(this.laserPowerMap.values());

		this.durationExpectedId = getSubDeviceIdFromMap("DurationExpected");
		if(this.durationExpectedId != null) {
			AllDevices.addAutomaticSubdevice(this.durationExpectedId);
		}
	}

	private SubDeviceId getSubDeviceIdFromMap(String name) {
		IldaFunctionData fct = this.frapParamMap.get(name);
		if(fct != null) {
			return fct.getId();
		}else {
			return null;
		}
	}

	/**
	 * Should start to stop continuous scan base on presetChannel, rois, laserOn, frapRunning
	 *
	 */
	public void updateContinuousScan() {
		// The decision runs as a queued task, so it is serialized with the start and stop recipes.
		// It waits until no device in the set handed to the predicate has this device's name as
		// its device id, then re-reads the status. An active mode together with imaging prepares
		// the scan again, even if one is already running. Otherwise a running scan is stopped, but
		// only while no mode is calibrating; during calibration the scan is left as it is.
		continuousFrap.add(()->{
			try {
				AllDevices.getInscoperDeviceManager().waitReady(devices->{
					for (Device device : devices) {
						if(device.getIdentifier().getDeviceId().equals(deviceName)) {
							return false;
						}
					}
					return true;
				});

				Status status = AllDevices.getLocalDevicesStatus();
				boolean doPreparation = false;
				List<IldaMode> rois = this.getAllFrapRoi();
				boolean calibrating = false;
				for (IldaMode mode : rois) {
					doPreparation |= mode.isActive(status);
					calibrating |= mode.isCalibrating();
				}
				if (doPreparation && this.imaging) {
					this.continuousScanRunning = true;
					//prepare continuous scan
					Logger.log(ELogLevel.LOG_INFO, "Prepare scan");
					prepareContinuousScan();
				} else if(!calibrating && this.continuousScanRunning){
					//stop continuous scan
					this.continuousScanRunning = false;
					Logger.log(ELogLevel.LOG_INFO, "Stop scan");
					stopContinuousScan();
				}
			}catch(Exception e) {
				DisplayError.display(MainWindow.getStage(), e);
			}
		});

	}



	/**
	 * @return the frap
	 */
	public IldaFrapMode getFrap() {
		return this.frap;
	}

	/**
	 * @return the tirf
	 */
	public IldaTirfMode getTirf() {
		return this.tirf;
	}

	public IldaIlluminationMode getIllumination(){
		return this.illumination;
	}

	public NumberDevice getRepetitionDevice() {
		return AllDevices.getDevice(NumberDevice.class, this.repetitionDevice);
	}

	public SubDeviceId getRepetitionId() {
		return this.repetitionDevice;
	}

	private void stopContinuousScan() {
		// The LIVE indices return to the pools at once, under the lock. The stop recipe is queued
		// on the same runner rather than run inline inside the current task.
		freeManipAndRoiIdx(IldaRoiGroup.LIVE);
		continuousFrap.add(()->{
			try {
				PresetChannel channel = AllDevices.getCurrentChannel();
				ReceipeUtils.doReceipe("StopContinuousFrap", channel, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Runner shared by the update decisions and the queued stop recipe. continuousScanRunning is
	 * read and written by those tasks and also by stopLaser.
	 */
	private final RunThreadOneByOne continuousFrap = new RunThreadOneByOne();
	private boolean continuousScanRunning;

	private void prepareContinuousScan() throws InscoperException {
		// Starts from the current local status. Camera names and sub-camera names are added as
		// tags, then the LIVE group is freed and rebuilt, so the scan commands refer to fresh
		// indices. The start recipe runs only after set commands sent to this device's hardware
		// have ended. After the start, the expected duration of the first manip ROI is published
		// to the DurationExpected device when it is finite.
		Status status = AllDevices.getLocalDevicesStatus();
		status.addParam(getRepetitionId(), -1); // -1 = loop
		SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);

		List<String> subCameraNames = CameraConfigurationCtrl.getCurrentCameraName();
		List<String> cameraNames = subCameraNames.stream().map(AllDevices::getCamera).filter(Objects::nonNull).map(CameraBase::getCameraName).toList();
		status.getTags().addAll(subCameraNames);
		status.getTags().addAll(cameraNames);
		imageParam.getTags().add("ILDA");

		freeManipAndRoiIdx(IldaRoiGroup.LIVE);
		group(imageParam, IldaRoiGroup.LIVE);
		Map<List<Integer>, Integer> loadManip = this.manipLoadedByGroup.get(IldaRoiGroup.LIVE);
		Collection<Integer> indexes;
		if(loadManip != null) {
			indexes = loadManip.values();
		}else {
			indexes = Collections.emptyList();
		}
		AllDevices.getInscoperDeviceManager().waitSendSetCmdEnded(devices->{
			for (Device device : devices) {
				if(this.deviceName.equals(device.getHardwareDescription())) {
					return false;
				}
			}
			return true;
		});
		try {
			ReceipeUtils.doReceipe("StartContinuousFrap", Collections.singletonList(imageParam), true);
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
		}

		try {
			double duration = getScanDuration(indexes);
			if(Double.isFinite(duration)) {
				Device durationDevice = AllDevices.getDevice(this.durationExpectedId);
				if(durationDevice != null) {
					durationDevice.setValue(duration, false);
				}
			}
		} catch (Exception e) {
			Logger.log(ELogLevel.LOG_DEBUG, e.getMessage());
		}

	}

	/**
	 * Follows the same path as prepareContinuousScan but uses the DURATION_COMPUTATION group and
	 * the PrepareFrap recipe with waiting enabled. The duration can then be read back before the
	 * group's indices are released. The tags are added to the caller's status object.
	 */
	public double computeScanDuration(Status status) throws InscoperException {
		SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);

		List<String> subCameraNames = CameraConfigurationCtrl.getCurrentCameraName();
		List<String> cameraNames = subCameraNames.stream().map(AllDevices::getCamera).filter(Objects::nonNull).map(CameraBase::getCameraName).toList();
		status.getTags().addAll(subCameraNames);
		status.getTags().addAll(cameraNames);
		imageParam.getTags().add("ILDA");

		freeManipAndRoiIdx(IldaRoiGroup.DURATION_COMPUTATION);
		group(imageParam, IldaRoiGroup.DURATION_COMPUTATION);
		Map<List<Integer>, Integer> loadManip = this.manipLoadedByGroup.get(IldaRoiGroup.DURATION_COMPUTATION);
		Collection<Integer> indexes;
		if(loadManip != null) {
			indexes = loadManip.values();
		}else {
			indexes = Collections.emptyList();
		}

		AllDevices.getInscoperDeviceManager().waitSendSetCmdEnded(devices->{
			for (Device device : devices) {
				if(this.deviceName.equals(device.getHardwareDescription())) {
					return false;
				}
			}
			return true;
		});

		// need to block here because we need to compute duration synchronously
		ReceipeUtils.doReceipe("PrepareFrap", Collections.singletonList(imageParam), true);
		double duration = getScanDuration(indexes);
		freeManipAndRoiIdx(IldaRoiGroup.DURATION_COMPUTATION);
		return duration;
	}

	/**
	 * Returns NaN when there is no manip index, no DurationExpected function, no get function on
	 * the bridge, or no "manipRoiIndex" parameter mapping. Only the first index of the collection
	 * is queried, so with several manip ROIs the result covers one of them.
	 */
	private double getScanDuration(Collection<Integer> manipRoiIndexes) throws InscoperException {
		double duration = Double.NaN;
		if (!manipRoiIndexes.isEmpty() && this.durationExpectedId != null && InscoperDeviceManagerV2.getBridge().hasGetFunction(this.durationExpectedId) ) {
			Integer manipRoiIdx = manipRoiIndexes.iterator().next();
			StatusParam param = new StatusParam(this.durationExpectedId);
			IldaFunctionData ildaFunctionData = this.frapParamMap.get("DurationExpected");
			if(ildaFunctionData != null) {
				Integer paramId = ildaFunctionData.getParamMap().get("manipRoiIndex");
				if(paramId != null) {
					param.addValue(paramId, manipRoiIdx);
					StatusParam durationParam = InscoperDeviceManagerV2.getBridge().getValue(param);
					duration = durationParam.getDoubleValue();
				}
			}
		}
		return duration;
	}

	private FrapHereDevice frapHereDevice;
	/**
	 * Created on first use with the inversion flags from the configuration. Later calls return the
	 * same instance.
	 */
	public FrapHereDevice getFrapHereDevice() {
		if(this.frapHereDevice == null) {
			this.frapHereDevice = new FrapHereDevice(null, this.xFrapInversed, this.yFrapInversed, this.xAndyFrapInversed, this.frapJoystickStep, AllDevices.getEventDeviceDispatcher(), null);
		}
		return this.frapHereDevice;
	}

	/**
	 * Clears the running flag and runs StopContinuousFrap directly with an empty-named channel,
	 * bypassing the continuousFrap queue.
	 */
	public void stopLaser(boolean waitEnd) throws InscoperException {
		this.continuousScanRunning = false;
		ReceipeUtils.doReceipe("StopContinuousFrap", new PresetChannel(""), waitEnd);
	}

	public void fire(Camera camera, RoiData roi, FrapChannelSummary preset, Status currentStatus) {
		fire(camera, roi, preset.getEffectivePresetChannel(), preset.getFrapNumber(), currentStatus);
	}

	public void fire(Camera camera, RoiData roi, PresetChannel channel, int nbLoop, Status currentStatus) {
		fire(camera, Collections.singletonList(roi), channel, nbLoop, currentStatus, false);
	}

	/**
	 * The calibration lookup can receive a null status if generateStatus throws. With no
	 * calibration, an InvalidParameterException reaches the caller. Any failure after that point
	 * is only printed.
	 */
	public void fire(Camera camera, List<RoiData> rois, PresetChannel channel, int nbLoop, Status currentStatus, boolean waitEnd) {
		Status fireOnClickStatus = null;
		try {
			fireOnClickStatus = channel.generateStatus();
		} catch (InscoperException e1) {
			//Do nothing
		}
		FrapCalibration calib = this.frap.getCalibManager().getCalibration(camera, fireOnClickStatus);
		if (calib == null) {
			throw new InvalidParameterException("Invalid FRAP Calibration : " + camera + " " + channel.getName());
		}
		try {
			List<SimpleImageParameters> paramList = new ArrayList<>(rois.size()+1);
			for (RoiData roi : rois) {
				// Each ROI gets a fresh status from the channel, so parameters set for one ROI
				// never leak into the next.
				fireOnClickStatus = channel.generateStatus();
				//Add camera Tags
				fireOnClickStatus.getTags().add(camera.getCameraName());
				Device firePreviewDevice = AllDevices.getDevice(AllDevices.getFrap().getFirePreviewId());
				// The fire preview is opened: a switcher uses its own open value, and any other
				// device receives 1.
				if(firePreviewDevice instanceof SwitcherDevice firePreviewSwitcherDevice) {
					fireOnClickStatus.addParam(firePreviewDevice.getIdentifier(), firePreviewSwitcherDevice.getOpenValue());
					//switcher position
				}else if(firePreviewDevice!=null){
					//fake switcher position
					fireOnClickStatus.addParam(firePreviewDevice.getIdentifier(), 1);
				}
				// Every known FRAP ROI is deselected first and only the target ROI is set true
				// below. As a result, only that ROI's mode sees it as active when group() runs.
				for (RoiCameraPosition roiPos : AllDevices.getFrap().getFrapRois()) {
					fireOnClickStatus.addParam(roiPos.getRoi().getUsedDevice().getIdentifier(), false);
				}
				RoiCameraPosition roiPos = new RoiCameraPosition(camera.getCameraName(), roi, null);
				boolean tempRoi = false;
				// A ROI that is not among the FRAP ROIs is added only for the duration of group(),
				// so the FRAP mode produces a generator for it. It is removed right after.
				if(!this.frap.getRois().contains(roiPos)) {
					this.frap.getRois().add(roiPos);
					tempRoi = true;
				}
				fireOnClickStatus.addParam(roi.getUsedDevice().getIdentifier(), true);

				//Remove Laser shutter
				for (IldaFunctionData frapFct : this.frapParamMap.values()) {
					// Drops every configured ILDA function parameter whose id is not in
					// activeChannelIds; functions with a null id are left in place.
					if(frapFct.getId() != null && !this.activeChannelIds.contains(frapFct.getId())) {
						fireOnClickStatus.removeParam(frapFct.getId());
					}
				}

				fireOnClickStatus.addParam(getRepetitionId(), nbLoop);
				SimpleImageParameters fireOnClickImageParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, fireOnClickStatus);
				fireOnClickImageParam.getTags().add("ILDA");
				fireOnClickImageParam.getTags().add("FRAP");
				fireOnClickImageParam.getTags().add("FireOnClick");
				// Freed before each ROI, so after the loop FIRE_ON_CLICK holds only the indices of
				// the last ROI.
				freeManipAndRoiIdx(IldaRoiGroup.FIRE_ON_CLICK);
				group(fireOnClickImageParam, IldaRoiGroup.FIRE_ON_CLICK);
				if(tempRoi) {
					this.frap.getRois().remove(roiPos);
				}
				paramList.add(fireOnClickImageParam);
			}

			// The caller's status is appended after all fire entries and tagged BackUp.
			if(currentStatus != null) {
				SimpleImageParameters currentImgParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, currentStatus);
				currentImgParam.getTags().add("BackUp");
				paramList.add(currentImgParam);
			}

			ReceipeUtils.doReceipe("FireOnClick", paramList, waitEnd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFrapChannel(Status status) {
		// Requires a FRAP mode on this instance but matches through the global FRAP device. An
		// empty active-channel list matches any status.
		return this.frap != null && AllDevices.getFrap().isSpecificChannel(status, this.frap.getActiveChannel());
	}

	@SuppressWarnings("unused")
	boolean isSpecificChannel(Status status, List<ChannelElement> specificMode) {
		try {
			for (final ChannelElement elem : specificMode) {
				SubDeviceId id = elem.getId();
				boolean containsParam = status.containsParam(id);
				if(!containsParam)
					return false;
				boolean valEqual = ObjectComparator.equals(elem.getValue(), status.getValue(elem.getId()));
				if(!valEqual)
					return false;
			}
			return true;
		} catch (InscoperException e) {
			e.printStackTrace();
		}
		return false;
	}

	public SubDeviceId getFirePreviewId() {
		if(this.frap != null) {
			return this.frap.getFirePreviewId();
		}
		return null;
	}

	public void setRois(Collection<RoiCameraPosition> rois) {
		// The update listener is moved from the old ROIs' sub-devices to the new ones, so only
		// current ROIs trigger scan updates. The scan is re-evaluated even when there is no FRAP
		// mode.
		if(this.frap != null) {
			for (RoiCameraPosition roiPos : this.frap.getRois()) {
				for (Device device : roiPos.getRoi().getSubDevices()) {
					device.removeValueListener(this.updateContinuousScanListener);
				}
			}
			this.frap.setRois(rois);
			for (RoiCameraPosition roiPos : this.frap.getRois()) {
				for (Device device : roiPos.getRoi().getSubDevices()) {
					device.addValueListener(this.updateContinuousScanListener);
				}
			}
		}
		updateContinuousScan();
	}

	public List<RoiCameraPosition> getFrapRois(){
		return this.frap == null ? Collections.emptyList() : this.frap.getRois();
	}

	/**
	 * Records each id registered with the dispatcher, so clear() can unregister exactly those.
	 */
	private List<SubDeviceId> continuousScanSubDeviceIdListeners = new ArrayList<>();

	private void initContinuousScanListener() {
		// The set removes ids shared between lasers and modes. A null imagingModeId is filtered
		// out by addContinuousScanListener.
		Set<SubDeviceId> ids = new HashSet<>();
		ids.addAll(this.laserShutterMap.values());
		ids.addAll(this.laserPowerMap.values());
		ids.add(this.imagingModeId);
		for (IldaMode mode : getAllFrapRoi()) {
			for (SubDeviceId id : mode.getDependencies()) {
				ids.add(id);
			}
		}
		for (SubDeviceId id : ids) {
			addContinuousScanListener(id);
		}
	}

	private final Runnable updateContinuousScanListener = ()->{
		// Changes that arrive before the device manager has finished initializing are ignored.
		if(AllDevices.getInscoperDeviceManager().isInitialized()) {
			updateContinuousScan();
		}
	};

	/**
	 * The sort in completeAndGenerateStatus orders the config entries by these values. Manip ROIs
	 * that reference roi indices are removed (0) before those ROIs are removed (1). ROIs are added
	 * (2) before the manip ROIs that reference them (3).
	 */
	private static final int PRIORITY_REMOVE_ROI = 1;
	private static final int PRIORITY_ADD_ROI = 2;
	/**
	 * Must be the minimum priority.
	 */
	private static final int PRIORITY_REMOVE_MANIP_ROI = 0;
	private static final int PRIORITY_ADD_MANIP_ROI = 3;


	private void addContinuousScanListener(SubDeviceId id) {
		if(id != null) {
			this.continuousScanSubDeviceIdListeners.add(id);
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, this.updateContinuousScanListener);
		}
	}

	public List<ChannelElement> getFrapModeSpecificList(){
		return this.frap == null ? Collections.emptyList() : Collections.unmodifiableList(this.frap.getActiveChannel());
	}

	public List<SimpleImageParameters> completeAndGenerateStatus(Iterable<SimpleImageParameters> imgParamList, BooleanSupplier interruptStatus) {
		// Only indices from a previous acquisition are freed. Each image keeps its own load,
		// select and start commands in its own status, while ROI and manip setup goes into
		// separate config parameters, one per priority request.
		freeManipAndRoiIdx(IldaRoiGroup.ACQUISITION);
		List<Pair<SimpleImageParameters, Integer>> roiConfigStatusList = new ArrayList<>();
		Iterator<SimpleImageParameters> imgParamIte = imgParamList.iterator();
		// An interrupt stops the loop between images. Config entries already built are still
		// returned.
		while (imgParamIte.hasNext() && !interruptStatus.getAsBoolean()) {
			SimpleImageParameters imgParam = imgParamIte.next();
			Map<SubDeviceId, Integer> imgIndexMap = new HashMap<>();
			// Each image gets its own index map for its status and a separate map shared by that
			// image's config statuses. Because of this split, the "LoadOneManipRoi" count in the
			// image map never changes during setup, and the image status always receives its own
			// load command.
			group(imgParam, imgIndexMap, (priority)->{
				SimpleImageParameters roiConfigStatus = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, new Status());
				roiConfigStatusList.add(new Pair<>(roiConfigStatus, priority));
				return roiConfigStatus;
			},
					new HashMap<>(),
					IldaRoiGroup.ACQUISITION
					);
		}
		// Stream sorting is stable here, so entries with equal priority keep their creation order.
		// Example: two images using the same ROI yield four config entries from the first image
		// and none from the second, since both lookups hit the group's maps.
		return roiConfigStatusList.stream().sorted((e1,e2)->e1.getSecond().compareTo(e2.getSecond())).map(Pair::getFirst).toList();
	}

	/**
	 * Does nothing for a group that holds no indices. After the call, the group's next group()
	 * allocates fresh indices.
	 */
	private void freeManipAndRoiIdx(IldaRoiGroup group) {
		synchronized (this.roiIdxLock) {
			Map<List<Integer>, Integer> manipRemoved = this.manipLoadedByGroup.remove(group);
			if(manipRemoved != null) {
				manipRemoved.values().forEach(this.manipRoiPool::free);
			}
			Map<RoiIldaParametersGenerator, Integer> roiRemoved = this.roisLoadedByGroup.remove(group);
			if(roiRemoved != null) {
				roiRemoved.values().forEach(this.roiIdxPool::free);
			}
		}
	}

	/**
	 * Add function (with parameters) needed by ILDA to draw needed ROI
	 *
	 * @param imgParam
	 * Status to be added
	 */
	private void group(ImageParameters imgParam, IldaRoiGroup group) throws InscoperException {
		// Using one map and one status for every priority puts all commands into imgParam in call
		// order: roi removal and addition, manip removal and addition with its load, then select
		// and start.
		Map<SubDeviceId, Integer> multiParamIndexPerSubDevice = new HashMap<>();
		group(imgParam, multiParamIndexPerSubDevice, (priority)->{
			return imgParam;
		},
				multiParamIndexPerSubDevice,
				group
				);
	}

	private void group(
			ImageParameters imgParam,
			Map<SubDeviceId, Integer> multiParamIndexPerSubDeviceImg,
			IntFunction<ImageParameters> roiConfigStatusSup,
			Map<SubDeviceId, Integer> multiParamIndexPerSubDeviceConfig,
			IldaRoiGroup group){
		Status statusStart = imgParam.getStatus();
		Set<String> tagsToAdd = new HashSet<>();
		tagsToAdd.add("ILDA");

		List<RoiIldaParametersGenerator> roiParamGenList = new ArrayList<>();

		for (IldaMode frapRoi : getAllFrapRoi()) {
			// Only active modes contribute, and each may adjust the start status before its
			// generators are read.
			if(frapRoi.isActive(statusStart)) {
				frapRoi.adjustStartManipStatus(statusStart);
				for (RoiIldaParametersGenerator roiParamGen : frapRoi.getRoiParamGenerator(imgParam)) {
					roiParamGenList.add(roiParamGen);
					tagsToAdd.addAll(frapRoi.getTags());
				}
			}
		}
		imgParam.addTag(tagsToAdd);
		imgParam.addTag("ILDA_START");
		// With no generator, only tags are added and no index is allocated.
		if(!roiParamGenList.isEmpty()) {
			synchronized (this.roiIdxLock) {
				StringVector configTags = new StringVector();
				configTags.addAll(tagsToAdd);
				configTags.add("ILDA_ROI");

				// New roi indices emit a RemoveRoi at priority 1, then the shape functions and
				// AddRoi at priority 2. A reused generator emits nothing.
				Map<RoiIldaParametersGenerator, Integer> roisLoaded = this.roisLoadedByGroup.computeIfAbsent(group, (k)->new HashMap<>());
				List<Integer> roiIndexes = new ArrayList<>();
				for (RoiIldaParametersGenerator roiParamGen : roiParamGenList) {
					int roiIndex = roisLoaded.computeIfAbsent(roiParamGen, (fct)->{
						Status roiRemoverStatus = roiConfigStatusSup.apply(PRIORITY_REMOVE_ROI).getStatus();
						Status roiAdderStatus = roiConfigStatusSup.apply(PRIORITY_ADD_ROI).getStatus();
						roiRemoverStatus.addTags(configTags);
						roiAdderStatus.addTags(configTags);
						RoiIldaFunctionList roiFctList = fct.generateRoiFctList();
						int roiIndexNew = this.roiIdxPool.get();
						addToStatus(roiRemoverStatus, multiParamIndexPerSubDeviceConfig, new RoiFrapFunction("RemoveRoi", "roiIndex", roiIndexNew));
						for (RoiFrapFunction frapFct: roiFctList.getFrapFunctions(roiIndexNew)) {
							addToStatus(roiAdderStatus, multiParamIndexPerSubDeviceConfig, frapFct);
						}
						RoiFrapFunction addRoiParam = new RoiFrapFunction("AddRoi", "roiIndex", roiIndexNew);
						addToStatus(roiAdderStatus, multiParamIndexPerSubDeviceConfig, addRoiParam);
						return roiIndexNew;
					});
					roiIndexes.add(roiIndex);
				}

				//Group of load / start
				IldaFunctionData loadManipRoiFct = this.frapParamMap.get("LoadOneManipRoi");
				// A "LoadOneManipRoi" function must be configured; its id is read here without a
				// null check.
				SubDeviceId loadManipRoiId = loadManipRoiFct.getId();
				int loadManipIdxPre = multiParamIndexPerSubDeviceImg.getOrDefault(loadManipRoiId, 0);

				Map<List<Integer>, Integer> manipLoaded = this.manipLoadedByGroup.computeIfAbsent(group, (k)->new HashMap<>());
				// The key is the ordered list of roi indices, so [1, 2] and [2, 1] produce two
				// different manip ROIs.
				int manipIndex = manipLoaded.computeIfAbsent(roiIndexes, (roiIndexesLoc)->{
					int manipIdx = this.manipRoiPool.get();

					Status manipRoiRemoverStatus = roiConfigStatusSup.apply(PRIORITY_REMOVE_MANIP_ROI).getStatus();
					Status manipRoiAdderStatus = roiConfigStatusSup.apply(PRIORITY_ADD_MANIP_ROI).getStatus();

					manipRoiRemoverStatus.addTags(configTags);
					manipRoiAdderStatus.addTags(configTags);

					addToStatus(manipRoiRemoverStatus, multiParamIndexPerSubDeviceConfig, new RoiFrapFunction("RemoveManipRoi", "manipRoiIndex", manipIdx));
					for (int roiIdx : roiIndexesLoc) {
						RoiFrapFunction addManipRoiParam = new RoiFrapFunction("AddManipRoi", 2);
						addManipRoiParam.add("manipRoiIndex", manipIdx);
						addManipRoiParam.add("roiIndex", roiIdx);
						addToStatus(manipRoiAdderStatus, multiParamIndexPerSubDeviceConfig, addManipRoiParam);
					}
					RoiFrapFunction loadManipRoiParam = new RoiFrapFunction("LoadOneManipRoi", 1);
					loadManipRoiParam.add("manipRoiIndex", manipIdx);
					addToStatus(manipRoiAdderStatus, multiParamIndexPerSubDeviceConfig, loadManipRoiParam);
					return manipIdx;
				});

				imgParam.getTags().add("ILDA");

				int loadManipIdxPost = multiParamIndexPerSubDeviceImg.getOrDefault(loadManipRoiId, 0);
				// In the single-status path, a newly created manip ROI has already appended its
				// load to the same map and status, so pre and post differ and no second load is
				// added. A reused manip ROI adds its load here.
				if( loadManipIdxPre == loadManipIdxPost ){
					RoiFrapFunction loadManipParam = new RoiFrapFunction("LoadOneManipRoi", "manipRoiIndex", manipIndex);
					addToStatus(statusStart, multiParamIndexPerSubDeviceImg, loadManipParam);
				}

				// Select and start are appended on every call, whether the manip ROI was new or
				// reused.
				RoiFrapFunction selectManipParam = new RoiFrapFunction("maxiIlda_SelectManipRoi", "manipRoiIndex", manipIndex);
				addToStatus(statusStart, multiParamIndexPerSubDeviceImg, selectManipParam);

				RoiFrapFunction runManipParam = new RoiFrapFunction("StartOneManipRoi", "manipRoiIndex", manipIndex);
				addToStatus(statusStart, multiParamIndexPerSubDeviceImg, runManipParam);
			}
		}
	}

	/**
	 * A fresh list in the order FRAP, TIRF, illumination, then constant ROI modes; absent modes
	 * are skipped.
	 */
	private List<IldaMode> getAllFrapRoi() {
		List<IldaMode> rois = new ArrayList<>();
		if(this.frap != null) {
			rois.add(this.frap);
		}
		if(this.tirf != null) {
			rois.add(this.tirf);
		}
		if(this.illumination != null) {
			rois.add(this.illumination);
		}
		rois.addAll(this.roiConstantList);
		return rois;
	}

	/**
	 * An unknown function name throws InscoperRuntimeException. All mapped parameters of one call
	 * share a single entry index, and parameters without a tag mapping are skipped. Example:
	 * AddManipRoi with a counter at 0 writes manipRoiIndex and roiIndex into entry 0 under their
	 * own tags and sets the counter to 1. The next AddManipRoi then goes into entry 1. On an
	 * emulated device, tag 1 replaces the mapped tags.
	 */
	public void addToStatus(Status status, Map<SubDeviceId, Integer> multiParamIndexPerSubDevice, RoiFrapFunction fct) throws InscoperRuntimeException{
		try {
			IldaFunctionData frapFct = this.frapParamMap.get(fct.getId());
			if(frapFct == null) {
				throw new InscoperRuntimeException("No function defined for " + fct.getId());
			}
			SubDeviceId subDeviceId = frapFct.getId();
			int index = multiParamIndexPerSubDevice.getOrDefault(subDeviceId, 0);
			for (Pair<String, Object> pair : fct.getParamList()) {
				Integer tag = frapFct.getParamMap().get(pair.getFirst());
				if(tag != null) {
					Object value = pair.getSecond();
					if(AllDevices.getInscoperDeviceManager().isEmulated(this.deviceName)) {
						//set fake tag
						status.addMultiParam(index, subDeviceId, 1, value);
					}else {
						status.addMultiParam(index, subDeviceId, tag, value);
					}
					multiParamIndexPerSubDevice.put(subDeviceId, index+1);
				}
			}
		} catch (InscoperException e) {
			throw new InscoperRuntimeException(e);
		}
	}

	/**
	 * @return the defined constant Rois
	 */
	public List<Pair<String, RoiData>> getConstantRois(){
		// Merges the constant ROIs of all constant modes in configuration order.
		List<Pair<String, RoiData>> res = new ArrayList<>();
		for (IldaConstantRoisMode roiConst : this.roiConstantList) {
			res.addAll(roiConst.getConstantRois());
		}
		return res;
	}

	public String getHardwareDescription() {
		return this.deviceName;
	}

	/**
	 * Set if current channel selected is FRAP
	 *
	 * @param imaging
	 */
	public void setImaging(boolean imaging) {
		this.imaging = imaging;
		updateContinuousScan();
	}

	public List<SubDeviceId> getAutomaticSubdeviceIds() {
		// Function names missing from the configuration, or defined without an id, are skipped.
		// The list keeps the order of the calls.
		List<SubDeviceId> list = new ArrayList<>();
		addFunction("AddManipRoi", list);
		addFunction("LoadOneManipRoi", list);

		addFunction("AddRoi", list);
		addFunction("AddPointToPointListRoi", list);
		addFunction("AddPointListToRoi", list);
		addFunction("RemoveManipRoi", list);
		addFunction("StartOneManipRoi", list);
		addFunction("maxiIlda_SelectManipRoi", list);

		addFunction("RemoveRoi", list);

		addFunction("EllipseEdge", list);
		addFunction("EllipseFull", list);
		addFunction("Line", list);
		addFunction("RectangleEdge", list);
		addFunction("RectangleFull", list);
		addFunction("Point", list);
		addFunction("StopLaser", list);

		addFunction("InterpolationSize", list);
		addFunction("InterpolationRealPoint", list);
		addFunction("InterpolationPixelPoint", list);

		addFunction("FrapHere", list);
		addFunction("DensityIndex", list);
		return list;
	}

	private final void addFunction(String fctName, List<SubDeviceId> ids) {
		IldaFunctionData fct = this.frapParamMap.get(fctName);
		if(fct != null && fct.getId() != null) {
			ids.add(fct.getId());
		}
	}

	public void clear() {
		// Unregisters only the ids collected by addContinuousScanListener, then empties that list,
		// so a second call does nothing.
		for (SubDeviceId id : this.continuousScanSubDeviceIdListeners) {
			AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(id, this.updateContinuousScanListener);
		}
		this.continuousScanSubDeviceIdListeners.clear();
	}

}
