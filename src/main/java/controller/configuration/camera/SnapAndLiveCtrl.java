/*
 * Runs one-shot snaps and continuous live acquisition for a camera set shared by every controller
 * instance. Static state is common to all controllers: the camera set, the displayers for each
 * camera, the fps properties, the running flag and the controller that last changed it. Each
 * instance keeps one SnapLiveElem per camera, whose thread polls the camera and pushes processed
 * images to the displayers. Each controller counts its camera drivers in runningDriverMap, so a
 * driver is started by its first holder and stopped by its last. In triggered mode, live runs as
 * background sequence 0 named "Live", and device listeners pause and restart live when a changed
 * setting cannot be applied inside that sequence.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.displaySettings.TimeUnit;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaver;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.project.CurrentProject;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.StatusVector;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.iis.devices.camera.CameraAcquisitionMode;
import com.inscoper.utils.date.DateUtils;
import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.DisplayError;
import com.inscoper.utils.logger.Logger;
import com.inscoper.utils.number.parser.clamp.NumberClamp;

import controller.TabSelecterCtrl;
import controller.configuration.settings.SettingsCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.concurrent.Task;

import main.application.Appli;
import main.application.FeaturesManager;
import main.application.MainWindow;
import main.application.Resources;

import org.controlsfx.control.action.Action;
import org.json.JSONObject;

import test.configGenerator.device.data.SampleWavelength;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.displaySettings.SnapLiveSettings;

public abstract class SnapAndLiveCtrl {

	/**
	 * Created on first use by getDefaultSnapLive and placed first in snapLiveList.
	 */
	private static SnapAndLiveCtrl defaultSnapLive;
	/**
	 * Built once by getSnapLiveList; the static setLutColor methods iterate it, so it must have
	 * been built before they are called.
	 */
	private static List<SnapAndLiveCtrl> snapLiveList;
	/**
	 * Controller that last changed the running state; isRunningLive and getCurrent depend on it.
	 */
	private static SnapAndLiveCtrl lastSnapLive;
	/**
	 * Shared by every controller; a pause leaves it true, a stop sets it false.
	 */
	private static boolean runningLive = false;
	/**
	 * Observable mirror of runningLive, set through Utilities.runSafe; isLiveRunning reads this
	 * rather than the field.
	 */
	private static final ReadOnlyBooleanWrapper runningLiveReadOnly = new ReadOnlyBooleanWrapper(runningLive);
	/**
	 * Per-instance flag that each SnapLiveElem thread loops on; set before the elems start and
	 * cleared by stopOrPauseLive.
	 */
	private boolean runningLiveEffective = false;
	/**
	 * Records whether live was running before a listener-driven pause. While true,
	 * requestCameraStart and requestStopCamera leave the camera parameter listeners attached, so a
	 * pause and restart keeps them registered.
	 */
	private boolean restartLive = false;
	/**
	 * Cleared while elems are being started, so parameter changes caused by the start itself do
	 * not pause live.
	 */
	private boolean runParamListener = true;
	/**
	 * Guards backgroundSequenceStarted between the start and stop commands.
	 */
	private final Object backgroundSequenceLock = new Object();
	private boolean backgroundSequenceStarted = false;

	private static SettingsCtrl settingsCtrl;

	/**
	 * One element per camera, created lazily through getSnapLiveElem.
	 */
	private final Map<Camera, SnapLiveElem> elems = new HashMap<>();
	/**
	 * Static, so every controller and elem exposes the same fps property for a camera.
	 */
	private static final Map<Camera, ReadOnlyDoubleWrapper> fpsMap = new HashMap<>();
	/**
	 * The null key holds displayers that receive images from any camera.
	 */
	private static final Map<Camera, List<ImageDisplayerBaseCtrl>> displayerMap = new HashMap<>();
	/**
	 * Each controller's constructor adds a listener here, so adding or removing a camera reaches
	 * every controller.
	 */
	private static final ObservableSet<Camera> cameras = FXCollections.observableSet();
	// Number of live users currently holding each camera driver running
	private final Map<CameraDevice, Integer> runningDriverMap = new HashMap<>();
	/**
	 * Shared by all elems of this controller; every processed image takes the next number.
	 */
	private final AtomicInteger imageNum = new AtomicInteger();
	/**
	 * Template from which each new SnapLiveElem builds its liveSal.
	 */
	private ScaleAndLut lut = new ScaleAndLut();
	/**
	 * Sub-devices reported by the triggered background sequence; each gets
	 * receipeLiveDeviceListener until the stop command clears the set.
	 */
	private Set<SubDeviceId> receipeLiveDevices = new HashSet<>();
	/**
	 * Restarts live when a device used by the background sequence changes, so the sequence is
	 * rebuilt with the new status. restartLive is set before pausing so the camera listeners
	 * survive; if the restart fails, live is paused again.
	 */
	private Runnable receipeLiveDeviceListener = () -> {
		synchronized (this) {
			AllDevices.pauseAutoUpdateThread();
			this.restartLive = runningLive;
			this.pauseLive();
			boolean started = startLive();
			if (started) {
				restartLive = false;
			} else {
				pauseLive();
			}
			AllDevices.resumeAutoUpdateThread();
		}
	};

	public static final int SUB_IMAGE_INDEX = 0;
	/**
	 * Pauses live only if at least one changed sub-device cannot be applied inside the running
	 * sequence. The auto-update thread stays paused until the after-change listener restarts live.
	 */
	private final Consumer<Iterable<SubDeviceId>> beforeCameraParamChangeListener = ids -> {
		synchronized (this) {
			if (runParamListener) {
				if (!areDevicesAccessibleInSequence(ids)) {
					AllDevices.pauseAutoUpdateThread();
					this.restartLive = runningLive;
					this.pauseLive();
				}
			}
		}
	};
	/**
	 * Restarts only when the before-change listener paused a running live, and only then resumes
	 * the auto-update thread.
	 */
	private final Consumer<Iterable<SubDeviceId>> afterCameraParamChangeListener = ids -> {
		synchronized (this) {
			if (runParamListener) {
				if (!areDevicesAccessibleInSequence(ids) && this.restartLive) {
					boolean started = startLive();
					if (started) {
						restartLive = false;
					} else {
						pauseLive();
					}
					AllDevices.resumeAutoUpdateThread();
				}
			}
		}
	};

	/**
	 * Falls back to the default controller until some controller has changed the running state.
	 */
	public static SnapAndLiveCtrl getCurrent() {
		if (lastSnapLive == null) {
			lastSnapLive = SnapAndLiveCtrl.getDefaultSnapLive();
		}
		return lastSnapLive;
	}

	/**
	 * The status argument is not consulted; every call returns the default controller.
	 */
	public static synchronized SnapAndLiveCtrl get(Status status) {
		return SnapAndLiveCtrl.getDefaultSnapLive();
	}

	public static synchronized SnapAndLiveCtrl getDefaultSnapLive() {
		 if (defaultSnapLive == null) {
			 defaultSnapLive = new SnapAndLiveClassicCtrl();
		 }
		 return defaultSnapLive;
	}

	/**
	 * The default controller comes first, followed by the optional variants whose features are
	 * enabled. Later calls return the same list.
	 */
	public static synchronized List<SnapAndLiveCtrl> getSnapLiveList() {
		if (snapLiveList == null) {
			snapLiveList = new ArrayList<>();
			snapLiveList.add(SnapAndLiveCtrl.getDefaultSnapLive());
			// Also requires sparq data in the microscope configuration, not just the feature flag.
			if (Resources.getMicroscopeConfig().getSparqData() != null  && FeaturesManager.get().isSparqAvailable()) {
				snapLiveList.add(new SnapAndLiveBliqCtrl());
			}
			if (FeaturesManager.get().isRimAvailable()) {
				snapLiveList.add(new SnapAndLiveRimCtrl());
			}
			if (FeaturesManager.get().isLiveSRAvailable()) {
				snapLiveList.add(new SnapAndLiveSRCtrl());
			}
		}
		return snapLiveList;
	}

	/**
	 * The camera-set listener starts a newly added camera at once if this controller's live is
	 * effective, and releases any removed camera. For a camera this controller does not hold, the
	 * count stays at 0 and nothing is stopped. Image scaler and stage calibration changes reset
	 * the cached pixel size.
	 */
	public SnapAndLiveCtrl() {
		cameras.addListener((SetChangeListener<Camera>) c -> {
			if (c.wasAdded()) {
				Camera camera = c.getElementAdded();
				if (runningLiveEffective) {
					// Keeps parameter changes made while the camera starts from pausing live.
					this.runParamListener = false;
					try {
						requestCameraStart(Collections.singleton(camera));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The new camera is counted and started first, so its thread finds images to
					// poll.
					getSnapLiveElem(camera).startLive();
					this.runParamListener = true;
				}
			}
			if (c.wasRemoved()) {
				Camera camera = c.getElementRemoved();
				try {
					requestStopCamera(Collections.singleton(camera));
				} catch (Exception e) {
					e.printStackTrace();
				}
				getSnapLiveElem(camera).stopLive();
			}
		});
		// Scaler and calibration changes alter the pixel size, so the cached value must be
		// recomputed.
		for (SubDeviceId id : AllDevices.getImageScalersInvIds()) {
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, this::invalidPixelSize);
		}
		for (SubDeviceId id : AllDevices.getImageScalersMultIds()) {
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, this::invalidPixelSize);
		}
		for (Stage stage : AllDevices.getStages()) {
			stage.getCalibManager().addListener(this::invalidPixelSize);
		}

		// A change on any configured trigger-live device restarts a running live.
		Runnable triggerLiveListener = () -> {
			if (isLiveRunning()) {
				pauseLive();
				startLive();
			}
		};
		if (Resources.getMicroscopeConfig() != null && Resources.getMicroscopeConfig().getTriggerLiveDeviceConditions() != null) {
			for (ChannelElement chanElem : Resources.getMicroscopeConfig().getTriggerLiveDeviceConditions()) {
				AllDevices.getEventDeviceDispatcher().addSubDeviceListener(chanElem.getId(), triggerLiveListener);
			}
		}
	}

	/**
	 * Creation goes through createSnapLiveElem, so subclasses can supply their own element type.
	 */
	protected synchronized SnapLiveElem getSnapLiveElem(Camera camera) {
		return elems.computeIfAbsent(camera, this::createSnapLiveElem);
	}

	protected SnapLiveElem createSnapLiveElem(Camera camera) {
		return new SnapLiveElem(camera);
	}

	/**
	 * A sub-device whose device is not a camera makes the result false. An empty iterable gives
	 * true. Every id is checked even after a false result.
	 */
	protected boolean areDevicesAccessibleInSequence(Iterable<SubDeviceId> ids) {
		boolean accessible = true;
		for (SubDeviceId id : ids) {
			CameraDevice camera = AllDevices.getCamera(id.getDeviceId());
			if (camera != null) {
				accessible &= camera.isAccessibleInSequence(id);
			} else {
				accessible = false;
			}
		}
		return accessible;
	}

	public static synchronized void initializeSettingsCtrl(SettingsCtrl settingsCtrl) {
		SnapAndLiveCtrl.settingsCtrl = settingsCtrl;
	}

	/**
	 * Snaps every camera in the shared set.
	 */
	public Map<Camera, MdaImage> snap(boolean save) {
		return snap(cameras, save);
	}

	/**
	 * Returns a new map each call, but its values are the elems' own liveSal objects, so changing
	 * them changes the live display.
	 */
	public Map<Camera, ScaleAndLut> getLut() {
		Map<Camera, ScaleAndLut> luts = new HashMap<>();
		for (Map.Entry<Camera, SnapLiveElem> entry : elems.entrySet()) {
			luts.put(entry.getKey(), entry.getValue().liveSal);
		}
		return luts;
	}

	/**
	 * A null argument resets every element of every listed controller to the default LUT;
	 * otherwise each liveSal takes the given LUT's settings.
	 */
	public static synchronized void setLutColor(ScaleAndLut lut) {
		if (lut == null) {
			for (SnapAndLiveCtrl snapLive : snapLiveList) {
				for (SnapLiveElem value : snapLive.elems.values()) {
					value.liveSal.setFullLut(ScaleAndLut.generateDefaultLut());
				}
			}
		} else {
			for (SnapAndLiveCtrl snapLive : snapLiveList) {
				for (SnapLiveElem value : snapLive.elems.values()) {
					value.liveSal.set(lut);
				}
			}
		}
	}
	/**
	 * Same as above for one camera; controllers without an element for that camera are skipped.
	 */
	public static synchronized void setLutColor(Camera camera, ScaleAndLut lut) {
		if (lut == null) {
			for (SnapAndLiveCtrl snapLive : snapLiveList) {
				final SnapLiveElem snapLiveElem = snapLive.elems.get(camera);
				if (snapLiveElem != null) {
					snapLiveElem.liveSal.setFullLut(ScaleAndLut.generateDefaultLut());
				}
			}
		} else {
			for (SnapAndLiveCtrl snapLive : snapLiveList) {
				final SnapLiveElem snapLiveElem = snapLive.elems.get(camera);
				if (snapLiveElem != null) {
					snapLiveElem.liveSal.set(lut);
				}
			}
		}
	}

	/**
	 * Three paths exist. Triggered mode and not live: the "Live" recipe runs once and one image
	 * per camera is popped. Internal mode and not live: a "Snap" recipe is used. Live running: the
	 * image shown by the displayers is taken.
	 */
	public synchronized Map<Camera, MdaImage> snap(Collection<Camera> cameras, boolean save) {
		Map<Camera, MdaImage> imageMap = new HashMap<>();
		if (!isLiveRunning()) {
			this.onImagingRequested();
			if (isTriggeredMode()) {
				try {
					// Uses the whole shared set, not the cameras argument, both for starting and
					// for collecting images.
					this.requestCameraStart(SnapAndLiveCtrl.cameras);

					List<SimpleImageParameters> imageParametersList = new ArrayList<>();
					Status status = AllDevices.getLocalDevicesStatus();
					for (Camera camera : SnapAndLiveCtrl.cameras) {
						// Every camera's parameters share the same status object; only the
						// acquisition mode tag and camera settings differ.
						SimpleImageParameters imageParameters = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), SUB_IMAGE_INDEX, status);
						CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
						imageParameters.addTag(acqMode.toString());
						imageParameters.setCamera(camera.getCameraName(), camera.getExposure());
						imageParametersList.add(imageParameters);
					}
					ReceipeUtils.doReceipe("Live", imageParametersList, false);

					for (Camera camera : SnapAndLiveCtrl.cameras) {
						// Blocks until the triggered sequence delivers this camera's frame;
						// flippers are applied here because displayCurrentImage does not apply
						// them.
						TaggedImage image =  camera.popNextTaggedImageBlocking(SUB_IMAGE_INDEX);
						MMTags.setCamera(image.metadata, camera.getCameraName());

						for (ImageFlipper flipper : camera.getImageFlippers()) {
							image = flipper.apply(image);
						}
						SnapLiveElem snapLiveElem = this.getSnapLiveElem(camera);
						snapLiveElem.currentTaggedImage = image;
						MdaImage mdaImage = new MdaImageImpl(image);
						imageMap.put(camera, mdaImage);
						if (save) {
							saveSnap(camera, mdaImage);
						}
						snapLiveElem.displayCurrentImage();
					}

					// The sequence must finish before the drivers are released.
					ReceipeUtils.waitUntilSequenceFinished("Live");
					this.requestStopCamera(SnapAndLiveCtrl.cameras);
				} catch (Exception e) {
					DisplayError.display(Appli.getStage(), e);
					// Releases the cameras and tears down any background sequence after a failure.
					this.sendReceipeLiveStopCommand();
				}
			} else {
				// Imaging is switched on only once a settings controller is registered, and
				// pending set commands are awaited so the snap sees the final device state.
				if (settingsCtrl != null) {
					AllDevices.getDeviceImagingManager().setImaging(true);
					AllDevices.waitSendSetCmdEnded();
				}
				try {
					Status status = AllDevices.getLocalDevicesStatus();
					for (Camera camera : cameras) {
						status.addTag(camera.getDeviceName());
					}
					status.addTag(CameraAcquisitionMode.INTERNAL.toString());
					status.addTag("ShutterActive");
					// The status is tagged with each camera's device name, the internal
					// acquisition mode and "ShutterActive" before running the "Snap" recipe.
					ReceipeUtils.doReceipe("Snap",
							new SimpleImageParameters(ImageType.SEQUENCE,
							new ImageIndex(), SUB_IMAGE_INDEX, status), true);

					for (Camera camera : cameras) {
						SnapLiveElem snapLiveElem = this.getSnapLiveElem(camera);
						if (snapLiveElem != null) {
							MdaImage image = snapLiveElem.popNextImage(save);
							if (image != null) {
								imageMap.put(camera, image);
							}
						}
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag so callers can still see the interruption.
					Thread.currentThread().interrupt();
					e.printStackTrace();
				} catch (Exception e) {
					DisplayError.display(MainWindow.getStage(),  e);
				}
				if (settingsCtrl != null) {
					AllDevices.getDeviceImagingManager().setImaging(false);
				}
			}
		} else {
			// While live is running, take the image currently shown by the displayers
			for (Camera camera : cameras) {
				// Falls back to the displayers registered for all cameras; the first displayer
				// with an image for this camera name wins.
				List<ImageDisplayerBaseCtrl> displayers = displayerMap.get(camera);
				if (displayers == null) {
					displayers = displayerMap.get(null);
				}
				if (displayers != null && !displayers.isEmpty()) {
					MdaImage image = null;
					Iterator<ImageDisplayerBaseCtrl> displayerIte = displayers.iterator();
					while (image == null && displayerIte.hasNext()) {
						image = displayerIte.next().getImage(camera.getCameraName());
					}
					if (image != null) {
						imageMap.put(camera, image);
						if (save) {
							try {
								saveSnap(camera, image);
							} catch (Exception e) {
								DisplayError.display(Appli.getStage(), "[" + camera.getCameraName() + "] Cannot save the snap");
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return imageMap;
	}

	/**
	 * Starts live on every camera of the shared set.
	 */
	public synchronized boolean startLive() {
		return startLive(cameras);
	}

	/**
	 * Returns false without acting if this controller is already effectively live or a camera is
	 * not ready. The elems start only for the argument cameras, while the start command starts
	 * drivers for the whole shared set.
	 */
	public synchronized boolean startLive(Collection<Camera> cameras) {
		this.onImagingRequested();
		if (!runningLiveEffective && ReceipeUtils.areCameraReady(cameras)) {
			if (settingsCtrl != null) {
				AllDevices.getDeviceImagingManager().setImaging(true);
			}
			try {
				// Both flags must be set before the elems start, because their threads exit as
				// soon as runningLiveEffective is false.
				runningLiveEffective = true;
				setRunningLive(this, true);
				this.runParamListener = false;
				for (Camera camera : cameras) {
					this.getSnapLiveElem(camera).startLive();
				}
				this.runParamListener = true;
				// On a false result the flags stay set; the parameter listeners respond by calling
				// pauseLive.
				return sendReceipeLiveStartCommand();
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), new Exception("Cannot Start Live"));
				e.printStackTrace();
				// Undoes the partial start and clears the running flags.
				stopLive();
				return false;
			}
		}
		return false;
	}

	/**
	 * Starts the shared cameras. In triggered mode it registers background sequence 0 named "Live"
	 * with one parameter set per camera, then attaches receipeLiveDeviceListener to every
	 * sub-device the sequence reports.
	 */
	private synchronized boolean sendReceipeLiveStartCommand() {
		try {
			// False when a driver start fails; the background sequence is then not registered.
			boolean started = requestCameraStart(cameras);

			if (started && isTriggeredMode()) {
				List<SimpleImageParameters> imageParametersList = new ArrayList<>();
				Status status = AllDevices.getLocalDevicesStatus();
				for (Camera camera : cameras) {
					SimpleImageParameters imageParameters = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), SUB_IMAGE_INDEX, status);
					CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
					imageParameters.addTag(acqMode.toString());
					imageParameters.setCamera(camera.getCameraName(), camera.getExposure());
					imageParametersList.add(imageParameters);
				}

				StatusVector statusList = ReceipeUtils.convertStatus(imageParametersList);
				List<SubDeviceId> deviceIdsUsed = new ArrayList<>();
				// If addBackgroundSequence throws, backgroundSequenceStarted stays false and no
				// sub-device ids are collected.
				synchronized (this.backgroundSequenceLock) {
					try {
						Status finalStatus = InscoperDeviceManagerV2.getBridge().addBackgroundSequence(0, "Live", statusList);
						for (StatusParam param : finalStatus.getParamList()) {
							deviceIdsUsed.add(param.getSubDeviceId());
						}
						this.backgroundSequenceStarted = true;
					} catch (Exception e) {
					}
				}
				// Sub-device names are of the form "<device>-<subDevice>"
				for (SubDeviceId id : deviceIdsUsed) {
					// Only the first two dash-separated parts are kept: "A-B-C" gives
					// SubDeviceId("A", "B").
					String[] split = id.getName().split("-");
					receipeLiveDevices.add(new SubDeviceId(split[0], split[1]));
				}
			}

			for (SubDeviceId id : receipeLiveDevices) {
				AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, receipeLiveDeviceListener);
			}
			return started;
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(Appli.getStage(), e);
			return false;
		}
	}

	/**
	 * Increments each camera's count. A camera whose count was 0 has its buffers cleared, gets the
	 * parameter listeners unless a restart is in progress, and is queued to start. For example,
	 * starting camera A twice gives counts 0→1, which starts A, then 1→2, which does not.
	 */
	private boolean requestCameraStart(Collection<Camera> cameras) throws Exception {
		synchronized (runningDriverMap) {
			List<Camera> effCameraToStart = new ArrayList<>();
			for (Camera camera : cameras) {
				CameraDevice device = AllDevices.getCameraManager().getCameraDevice(camera.getCameraName());
				int runningInstanceNb = runningDriverMap.getOrDefault(device, 0);
				runningDriverMap.put(device, runningInstanceNb + 1);
				System.out.println("start " + camera.getCameraName() + " " + runningDriverMap);

				if (runningInstanceNb == 0) {
					camera.clearBuffers();
					if (device != null && !restartLive) {
						AllDevices.getEventDeviceDispatcher().addBeforeDeviceParamChangeListener(device.getDeviceName(), beforeCameraParamChangeListener);
						AllDevices.getEventDeviceDispatcher().addAfterDeviceParamChangeListener(device.getDeviceName(), afterCameraParamChangeListener);
					}
					effCameraToStart.add(camera);
				}
			}
			// Lists every device still held, including ones started earlier, so overrides of
			// startCameras can act on the full running set.
			List<Camera> allStartedCameras = runningDriverMap.entrySet().stream().filter(entry -> entry.getValue() > 0).map(entry -> (Camera) entry.getKey()).toList();
			return startCameras(allStartedCameras, effCameraToStart);
		}
	}

	/**
	 * This implementation starts only the newly queued cameras, in external no-param mode when
	 * triggered and in internal mode otherwise.
	 */
	protected boolean startCameras(List<Camera> allStartedCameras, Collection<Camera> cameras) throws InscoperException {
		return ReceipeUtils.tryStartCamera(cameras,
				isTriggeredMode() ? CameraAcquisitionMode.EXTERNAL_NO_PARAM : CameraAcquisitionMode.INTERNAL, AcquisitionMode.LIVE);
	}

	/**
	 * Decrements each count without going below 0. Only a 1→0 transition stops the driver and
	 * detaches its listeners: 2 gives 1 with no stop, 1 gives 0 and stops, 0 stays 0.
	 */
	private void requestStopCamera(Collection<Camera> cameras) throws Exception {
		synchronized (runningDriverMap) {
			List<Camera> camerasToStop = new ArrayList<>();
			for (Camera camera : cameras) {
				CameraDevice device = AllDevices.getCameraManager().getCameraDevice(camera.getCameraName());
				int runningInstanceNb = runningDriverMap.getOrDefault(device, 0);
				runningDriverMap.put(device, Math.max(0, runningInstanceNb - 1));
				System.out.println("stop " + camera.getCameraName() + " " + runningDriverMap);

				if (runningInstanceNb == 1) {
					if (device != null && !restartLive) {
						AllDevices.getEventDeviceDispatcher().removeBeforeDeviceParamChangeListener(device.getDeviceName(), beforeCameraParamChangeListener);
						AllDevices.getEventDeviceDispatcher().removeAfterDeviceParamChangeListener(device.getDeviceName(), afterCameraParamChangeListener);
					}
					camerasToStop.add(camera);
				}
			}
			stopCameras(camerasToStop);
		}
	}

	/**
	 * An InscoperException from one camera is printed and the loop continues, so the remaining
	 * cameras are still stopped and every buffer is cleared.
	 */
	protected void stopCameras(Collection<Camera> cameras) throws InscoperException, CameraDriverException {
		for (Camera camera : cameras) {
			try {
				ReceipeUtils.stopAcquisition(camera);
			} catch (InscoperException e) {
				e.printStackTrace();
			}
			// Cleared even when the stop failed, so a later start does not see stale frames.
			camera.clearBuffers();
		}
	}

	/**
	 * A pause keeps runningLive true and imaging on, so the running property does not flicker
	 * during a listener-driven restart.
	 */
	public synchronized void pauseLive() {
		stopOrPauseLive(true);
	}

	/**
	 * A stop clears runningLive and switches imaging off.
	 */
	public synchronized void stopLive() {
		stopOrPauseLive(false);
	}

	/**
	 * Builds the controller list if needed, then stops each controller, including ones that are
	 * not running.
	 */
	public static void stopAllLives() {
		for (SnapAndLiveCtrl snapLive : SnapAndLiveCtrl.getSnapLiveList()) {
			snapLive.stopLive();
		}
	}

	/**
	 * Does nothing unless this controller is the one that last set live running. The stop command
	 * runs before the elem threads are joined.
	 */
	private synchronized void stopOrPauseLive(boolean onlyPause) {
		if (isRunningLive(this)) {
			Logger.log(ELogLevel.LOG_INFO,"[Live] Stop Live");
			
			try {
				// Releases the drivers and the background sequence before the polling threads are
				// stopped.
				sendReceipeLiveStopCommand();
				SnapAndLiveCtrl.setRunningLive(this, onlyPause);
				runningLiveEffective = false;
				if (settingsCtrl != null && !onlyPause) {
					AllDevices.getDeviceImagingManager().setImaging(false);
				}
				Logger.log(ELogLevel.LOG_DEBUG,"[Live] Wait live thread end");
				for (SnapLiveElem elem : elems.values()) {
					elem.stopLive();
				}
				Logger.log(ELogLevel.LOG_DEBUG,"[Live] Live thread ended");
			} catch(Exception e){
				DisplayError.display(MainWindow.getStage(),e);
			} finally {
				// Clearing the last image makes the first frame after a restart pass the number
				// comparison in the live thread even if its number repeats.
				for (SnapLiveElem elem : elems.values()) {
					elem.currentTaggedImage = null;
				}
			}
		}
		Logger.log(ELogLevel.LOG_INFO,"[Live] Live stopped");
	}

	/**
	 * In triggered mode it detaches the sub-device listeners, forgets those devices and removes
	 * background sequence 0 if one was registered. In both modes it then releases the shared
	 * cameras.
	 */
	private synchronized void sendReceipeLiveStopCommand() {
		if (isTriggeredMode()) {
			for (SubDeviceId device : receipeLiveDevices) {
				AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(device, receipeLiveDeviceListener);
			}
			receipeLiveDevices.clear();
			synchronized (this.backgroundSequenceLock) {
				if (this.backgroundSequenceStarted) {
					try {
						InscoperDeviceManagerV2.getBridge().removeBackgroundSequence(0);
						this.backgroundSequenceStarted = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		try {
			// A failed release is reported but not rethrown, so stopOrPauseLive continues.
			requestStopCamera(cameras);
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(Appli.getStage(), e);
		}
	}

	/**
	 * Selects between the triggered path with a background sequence and the internal-trigger path.
	 */
	protected abstract boolean isTriggeredMode();

	/**
	 * True only for the controller that last set the state, so another controller never sees
	 * itself as running.
	 */
	protected static boolean isRunningLive(SnapAndLiveCtrl snapAndLiveCtrl) {
		return runningLive && snapAndLiveCtrl == lastSnapLive;
	}

	/**
	 * The static fields change immediately; the observable property is updated through
	 * Utilities.runSafe.
	 */
	private static void setRunningLive(SnapAndLiveCtrl snapAndLiveCtrl, boolean running) {
		SnapAndLiveCtrl.runningLive = running;
		lastSnapLive = snapAndLiveCtrl;
		Utilities.runSafe(() -> runningLiveReadOnly.set(running));
	}

	public static ReadOnlyBooleanProperty runningLiveProperty() {
		return runningLiveReadOnly;
	}

	/**
	 * Does not depend on any controller; it reads the shared observable mirror.
	 */
	public static boolean isLiveRunning() {
		return runningLiveProperty().get();
	}

	public static void removeCamera(Camera... camera) {
		removeCamera(Arrays.asList(camera));
	}

	public static void addCamera(Camera... camera) {
		addCamera(Arrays.asList(camera));
	}

	public static synchronized void removeCamera(List<? extends Camera> cameraList) {
		SnapAndLiveCtrl.cameras.removeAll(cameraList);
	}

	public static synchronized void addCamera(List<? extends Camera> cameraList) {
		SnapAndLiveCtrl.cameras.addAll(cameraList);
	}

	/**
	 * Clearing fires a removal for every camera, so cameras that are kept are first released and
	 * then started again if live is effective.
	 */
	public static synchronized void setCameras(List<? extends Camera> cameraList) {
		SnapAndLiveCtrl.cameras.clear();
		SnapAndLiveCtrl.cameras.addAll(cameraList);
	}

	public static synchronized ObservableSet<Camera> getCameras() {
		return cameras;
	}
	
	/**
	 * A null camera reaches the displayers registered for all cameras.
	 */
	protected void displayImage(Camera camera, MdaImage image) {
		List<ImageDisplayerBaseCtrl> displayers = displayerMap.get(camera);
		if (displayers != null) {
			for (ImageDisplayerBaseCtrl displayer : displayers) {
				displayer.setImage(image);
			}
		}
	}

	/**
	 * Writes a one-image TIFF stack for one camera on a new thread. The target is "<MDA save
	 * path>/<tab title>/snap" when an MDA save path exists, else the configured snap directory. On
	 * success, the popup offers an action that opens the path.
	 */
	protected static void saveSnap(Camera camera, MdaImage mdaImage) {
		List<MdaImage> images = new ArrayList<>();
		images.add(mdaImage);

		MdaSummary summary = new MdaSummary(true);
		List<String> cameraList = new ArrayList<>();
		cameraList.add(camera.getCameraName());
		summary.setMainCamera(cameraList);

		summary.getTime().setImageNumber(1);
		summary.getTime().setUsed(true);

		summary.refreshSortedList();

		String projectDir = CurrentProject.getProjectDir();
		System.out.println("Current project : " + projectDir);
		String mdaAcqSavePath = TabSelecterCtrl.getMultiMdaCtrl().getSavePath();
		System.out.println("Mda save path   : " + mdaAcqSavePath + "/" + TabSelecterCtrl.getTitle());

		String constDir = SnapLiveSettings.get().getSnapSaveDir();
		String snapDir;
		if (mdaAcqSavePath != null) {
			snapDir = mdaAcqSavePath + File.separator + TabSelecterCtrl.getTitle() + File.separator + "snap";
		} else {
			snapDir = constDir;
		}
		// The file name is built from the current date, inside the chosen directory.
		String path = snapDir + File.separator + DateUtils.getDate();

		Task<Void> task = ImageLoaderSaver.generateTiffStackSaveService(images, path, summary);

		task.setOnCancelled(event -> MainWindow.displayPopUp(I18N.get(107)));
		task.setOnFailed(event -> MainWindow.displayPopUp(I18N.get(107)));
		task.setOnSucceeded(event -> MainWindow.displayPopUp(I18N.get(720, path),
				new Action[] { new Action(I18N.get(701), ev -> {
					try {
						Desktop.getDesktop().open(new File(path));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}) }));

		new Thread(task).start();
	}

	/**
	 * The list for a camera is created on first use; a null camera registers a displayer for all
	 * cameras.
	 */
	public static void addDisplayer(Camera camera, ImageDisplayerBaseCtrl displayer) {
		Utilities.runSafe(() -> {
			if (!displayerMap.containsKey(camera)) {
				displayerMap.put(camera, new ArrayList<>());
			}
			displayerMap.get(camera).add(displayer);
		});
	}

	/**
	 * Creates the property on first request; later calls, including from SnapLiveElem, share the
	 * same wrapper.
	 */
	public static ReadOnlyDoubleProperty fpsProperty(Camera camera) {
		return createFpsProperty(camera).getReadOnlyProperty();
	}

	private static ReadOnlyDoubleWrapper createFpsProperty(Camera camera) {
		return fpsMap.computeIfAbsent(camera, k -> new ReadOnlyDoubleWrapper());
	}

	/**
	 * Resets every element's cached pixel size; the next image recomputes it.
	 */
	private void invalidPixelSize() {
		for (SnapLiveElem elem : elems.values()) {
			elem.invalidPixelSize();
		}
	}

	public abstract ObservableValue<String> getDisplayedName();
	public abstract String getId();

	/**
	 * Called at the start of snap and startLive; empty here, so subclasses can prepare devices.
	 */
	protected void onImagingRequested() {
	}

	public boolean isLiveRestarting() {
		return restartLive;
	}

	/**
	 * Per-camera live state: a LUT, the cached pixel size, the last image received, a polling
	 * thread and a ring buffer for fps.
	 */
	protected class SnapLiveElem  {
		protected final ScaleAndLut liveSal = new ScaleAndLut(lut);
		/**
		 * NaN means the value must be recomputed from the mosaic calibration before the next
		 * image.
		 */
		private double unitPerPixel = Double.NaN;
		private TaggedImage currentTaggedImage;
		private Thread liveThread = null;

		/**
		 * Milliseconds between fps updates.
		 */
		private static final int UPDATE_FPS_INTERVAL = 250;
		private static final int TIMESTAMP_BUFFER_SIZE = 10;
		// Ring buffer of the last received image timestamps and numbers, used to compute the fps
		private long[] imageTimestamps = new long[TIMESTAMP_BUFFER_SIZE];
		private int[] imageNumbers = new int[TIMESTAMP_BUFFER_SIZE];
		/**
		 * timeStampCurIdx points at the oldest entry and timeStampCurLength counts valid entries,
		 * up to TIMESTAMP_BUFFER_SIZE.
		 */
		private int timeStampCurIdx;
		private int timeStampCurLength;
		private long lastFpsUpdate;
		private boolean localRunningLive;

		protected Camera camera;
		private final ReadOnlyDoubleWrapper fps;
		/**
		 * Static counter across all elements; cpt gives each element a distinct first ImageIndex
		 * value, so the third element created uses ImageIndex(2, 0, 0, 0).
		 */
		private static int cptGlobal = 0;
		private final int cpt;

		public SnapLiveElem(Camera camera) {
			this.camera = camera;
			this.fps = createFpsProperty(camera);
			cpt = cptGlobal;
			cptGlobal++;
		}

		/**
		 * Returns null without updating displayers when processing fails.
		 */
		public MdaImage onImageReceived(TaggedImage taggedImage) {
			MdaImage image = processImage(taggedImage);
			if (image != null) {
				updateDisplayers(image);
			}
			return image;
		}

		/**
		 * Triggered mode pauses the auto-update thread until stopLive resumes it. The thread runs
		 * until the controller clears runningLiveEffective, stopLive clears localRunningLive, or
		 * an interruption occurs.
		 */
		public void startLive() {
			if (isTriggeredMode()) {
				AllDevices.pauseAutoUpdateThread();
			}
			Logger.log(ELogLevel.LOG_INFO, "Try to Start Live " + camera);
			liveThread = new Thread(() -> {
				Logger.log(ELogLevel.LOG_INFO,"Live Started " + camera);
				this.localRunningLive = true;
				try {
					timeStampCurIdx = 0;
					timeStampCurLength = 0;
					while (runningLiveEffective && localRunningLive) {
						int remainingImageCount = camera.getRemainingImageCount(SUB_IMAGE_INDEX);
						// Frames are read only when the camera reports some remaining; otherwise
						// the loop just sleeps.
						if (remainingImageCount != 0) {
							TaggedImage newImage;
							// The latest frame can be returned several times, so the image-number
							// comparison below keeps the same frame from being processed twice.
							if (canSkipImages()) {
								newImage = camera.getLastTaggedImage(SUB_IMAGE_INDEX);
							} else {
								newImage = camera.popNextTaggedImage(SUB_IMAGE_INDEX);
							}
							int curImageNumber = MMTags.getImageNumber(newImage.metadata);
							if (currentTaggedImage == null || MMTags.getImageNumber(currentTaggedImage.metadata) != curImageNumber) {
								updateFps(newImage, curImageNumber);
								currentTaggedImage = newImage;
								this.onImageReceived(newImage);
							}
						}
						if (canSkipImages()) {
							// With max fps 30, 1000/30 gives 33 ms; with 200 it gives 5, which is
							// raised to 10. Half the exposure, converted by TimeUnit, wins if
							// larger, and the result is clamped to 1–1000 ms.
							long delaySettings = Math.max(10, 1000 / SnapLiveSettings.get().getLiveMaxFps());
							long delay = (long)Math.max(TimeUnit.ms.toCurrentUnit(camera.getExposure() / 2.0), delaySettings);
							Thread.sleep(NumberClamp.clamp(delay, 1L, 1000L));
						}
					}
				} catch (InterruptedException e1) {
				} catch (Exception e1) {
					e1.printStackTrace();
					Logger.log(ELogLevel.LOG_ERROR,"LiveThread interrupted : " + camera);
					stopLive();
				}
				this.localRunningLive = false;
				Logger.log(ELogLevel.LOG_INFO,"LiveThread ended : " + camera);
			}, "Camera Live : " + camera);
			try {
				liveThread.start();
			} catch(Exception e) {
				DisplayError.display(Appli.getStage(),e);
			}
		}

		/**
		 * Returning false makes the thread consume every frame in order and poll without sleeping.
		 */
		public boolean canSkipImages() {
			return true;
		}

		/**
		 * Computes fps over the ring buffer's oldest entry. For example, oldest image number 10 at
		 * 1000 and current number 20 at 1500 give 1000·10/500 = 20, which is images per second
		 * when elapsed times are in milliseconds.
		 */
		private void updateFps(TaggedImage newImage, int curImageNumber) {
			long curElapsedTime = (long) MMTags.getElapsedTime(newImage.metadata);
			if (timeStampCurLength > 0 && System.currentTimeMillis() - lastFpsUpdate > UPDATE_FPS_INTERVAL) {
				// A non-positive count, such as after a numbering reset, leaves fps unchanged.
				int totalImageReceivedNb = curImageNumber - imageNumbers[timeStampCurIdx];
				long totalElapsedTime = curElapsedTime - imageTimestamps[timeStampCurIdx];
				if (totalImageReceivedNb > 0) {
					Utilities.runSafe(() -> fps.set(1000.0 * totalImageReceivedNb / totalElapsedTime));
				}
				lastFpsUpdate = System.currentTimeMillis();
			}
			// Appends after the newest entry; when the buffer is full, this overwrites the oldest
			// one. For example, index 0 with length 10 writes slot 0 and the oldest moves to slot
			// 1.
			int nextTimestampIdx = (timeStampCurIdx + timeStampCurLength) % TIMESTAMP_BUFFER_SIZE;
			imageTimestamps[nextTimestampIdx] = curElapsedTime;
			imageNumbers[nextTimestampIdx] = curImageNumber;
			if (timeStampCurLength < TIMESTAMP_BUFFER_SIZE) {
				timeStampCurLength++;
			} else {
				timeStampCurIdx = (timeStampCurIdx + 1) % TIMESTAMP_BUFFER_SIZE;
			}
		}

		/**
		 * Blocks until the camera delivers the next frame, then processes and displays it and
		 * saves it if requested.
		 */
		public MdaImage popNextImage(boolean save) throws CameraDriverException, InterruptedException {
			if (this.camera != null) {
				currentTaggedImage = camera.popNextTaggedImageBlocking(SUB_IMAGE_INDEX);
				MdaImage mdaImage = this.processImage(currentTaggedImage);
				updateDisplayers(mdaImage);
				if (save) {
					SnapAndLiveCtrl.saveSnap(camera, mdaImage);
				}
				return mdaImage;
			}
			DisplayError.display(Appli.getStage(), I18N.get(804));
			return null;
		}

		/**
		 * Applies the camera's flippers in order, then tags pixel size, device status, objective
		 * data and the first excitation and emission wavelengths of the current channel. Any
		 * exception gives null.
		 */
		public MdaImage processImage(TaggedImage taggedImage) {
			try {
				for (ImageFlipper flipper : camera.getImageFlippers()) {
					taggedImage = flipper.apply(taggedImage);
				}
				// The calibration uses the default axis and an empty channel; the result is cached
				// until invalidPixelSize resets it.
				if (!Double.isFinite(unitPerPixel)) {
					MosaicCalibration calib = DeviceUtils.getMosaicCalibration(DeviceUtils.getDefaultAxis(), camera, new PresetChannel("Empty Channel"));
					unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib);
				}
				MMTags.setPixelSizeUm(taggedImage.metadata, unitPerPixel);

				MMTags.setDeviceValue(taggedImage.metadata, AllDevices.getLocalDevicesStatus());
				MMTags.setObjectiveMetadata(taggedImage.metadata);

				PresetChannel channel = AllDevices.getCurrentChannel();
				List<SampleWavelength> wavelengths = DeviceUtils.getExcitationWavelengths(channel);
				JSONObject tags = taggedImage.metadata;
				if (!wavelengths.isEmpty()) {
					MMTags.setExcitationWavelength(tags, wavelengths.get(0).excitation);
					MMTags.setEmissionWavelength(tags, wavelengths.get(0).emission);
				}

				// The first index component is the element's cpt, which tells this camera's images
				// apart from the others.
				MdaImage image = new MdaImageImpl(taggedImage, new ImageIndex());
				image.setNum(imageNum.incrementAndGet());
				image.setLut(liveSal);
				image.setIndex(new ImageIndex(cpt, 0, 0, 0));
				return image;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Used by the triggered snap, whose caller already applied the flippers. Only the pixel
		 * size and device status are tagged here, not the wavelengths or objective data.
		 */
		private void displayCurrentImage() {
			try {
				if (!Double.isFinite(unitPerPixel)) {
					MosaicCalibration calib = DeviceUtils.getMosaicCalibration(DeviceUtils.getDefaultAxis(), camera, new PresetChannel("Empty Channel"));
					unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib);
				}
				MMTags.setPixelSizeUm(currentTaggedImage.metadata, unitPerPixel);
				MMTags.setDeviceValue(currentTaggedImage.metadata, AllDevices.getLocalDevicesStatus());

				MdaImage image = new MdaImageImpl(currentTaggedImage, new ImageIndex());
				image.setNum(imageNum.incrementAndGet());
				image.setLut(liveSal);
				image.setIndex(new ImageIndex(cpt, 0, 0, 0));

				updateDisplayers(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs on BackgroundExecutor, not on the calling thread. Displayers for all cameras are
		 * served before this camera's own displayers.
		 */
		protected void updateDisplayers(MdaImage image) {
			BackgroundExecutor.execute(() -> {
				displayImage(null, image);
				displayImage(camera, image);
			});
		}

		/**
		 * Resumes the auto-update thread paused by startLive in triggered mode. It then waits for
		 * the polling thread to end.
		 */
		public void stopLive() {
			if (isTriggeredMode()) {
				AllDevices.resumeAutoUpdateThread();
			}
			this.localRunningLive = false;
			if (liveThread != null) {
				try {
					// The interrupt wakes the thread from its sleep so join returns promptly.
					liveThread.interrupt();
					liveThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Forces the next processed image to recompute the pixel size.
		 */
		public void invalidPixelSize() {
			unitPerPixel = Double.NaN;
		}
	}
}
