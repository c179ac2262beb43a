/*
 * Turns acquisition recipes into sequences of device statuses, loads them into the Inscoper bridge
 * and runs them, and also starts, stops and checks cameras. A recipe runs by going from doReceipe
 * to loadSequence, which splits the image parameters into sub-sequences, and then to
 * convertStatus. convertStatus merges consecutive images that can share one step and numbers the
 * images each camera will produce. A shared SequenceNumberManager maps each recipe name to its
 * sequence numbers, and doReceipe locks on that object. Camera helpers tag a status with the
 * acquisition mode and camera, wait until the camera's devices are ready, and then run the
 * "StartCamera" or "StopLive" recipe.
 */
package basicElement.newReceipe;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.cameraManager.CameraManager;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.Device;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageCounterDevice;
import basicElement.mda.summary.ImageParameters;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MergedImageParameters;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;

import com.inscoper.api.Bridge;
import com.inscoper.api.ELogLevel;
import com.inscoper.api.InscoperException;
import com.inscoper.api.SequenceHandler;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.StatusVector;
import com.inscoper.api.SubDeviceId;
import com.inscoper.api.SubDeviceIdVector;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.iis.devices.camera.CameraAcquisitionMode;
import com.inscoper.config.iis.devices.camera.CameraTriggerGroup;
import com.inscoper.utils.lang.Pair;
import com.inscoper.utils.logger.Logger;
import com.inscoper.utils.number.parser.NumberParser;

import controller.postAcquisition.mda.ImageParameterSequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import utils.Utilities;

public class ReceipeUtils {

	public static final String SEQUENCE_END = "SequenceEnd";
	public static final String SEQUENCE_START = "SequenceStart";
	
	public static final int BACKGROUND_SEQUENCE_INDEX_LIVE = 0;

	private ReceipeUtils() {
		// Throwing here means the class can't be created, even by reflection, so only its static
		// members are used.
		throw new IllegalStateException("Utility class");
	}
	/**
	 * Shared by every recipe call. It hands out the per-name sequence-number objects that
	 * doReceipe locks on and that the load and stop methods read.
	 */
	private static final SequenceNumberManager sequenceNumManager = new SequenceNumberManager();

	public static SequenceNumberManager getSequenceNumManager() {
		return sequenceNumManager;
	}

	/**
	 * Do Receipe and doesn't wait complete finish 
	 */
	public static SequenceInfo doReceipe(String receipeName, PresetChannel channel) throws InscoperException {
		return doReceipe(receipeName, channel, false);
	}

	/**
	 * Do Receipe and wait complete finish 
	 */
	public static SequenceInfo doReceipeAndWaitFinish(String receipeName, PresetChannel channel) throws InscoperException {
		return doReceipe(receipeName, channel, true);
	}

	public static SequenceInfo doReceipe(String receipeName, PresetChannel channel, boolean waitEnd) throws InscoperException {
		return doReceipe(receipeName, createImageParameters(channel), waitEnd);
	}

	public static SequenceInfo doReceipe(String receipeName, SimpleImageParameters imageParam, boolean waitEnd) throws InscoperException {
		return doReceipe(receipeName, Collections.singletonList(imageParam), waitEnd);
	}

	/**
	 * Locks are taken in the order the recipe's sequence number, then class monitor, then the
	 * bridge. Loading holds the class monitor and the bridge lock, but the run holds only the
	 * sequence-number lock, so other recipe and bridge calls can proceed while it runs. Taking
	 * these locks in another order elsewhere could deadlock.
	 */
	public static SequenceInfo doReceipe(String receipeName, Collection<SimpleImageParameters> imageParamList,
			boolean waitEnd) throws InscoperException {
		Bridge inscoperBridge = InscoperDeviceManagerV2.getBridge();

		SequenceNumberManager.SequenceNum seqNum = sequenceNumManager.getSequenceNumObj(receipeName);

		Status currentStatus;
		synchronized (seqNum) {

			synchronized (ReceipeUtils.class) {
				synchronized (inscoperBridge) {
					currentStatus = loadSequence(receipeName, imageParamList); 
					Logger.log(ELogLevel.LOG_INFO, "Starting sequence");
				}
			}
			// The flag is inverted before being passed, so doReceipe(…, true) passes false and the
			// run completes before the sequence-number lock is released.
			inscoperBridge.runSequence(seqNum.getNum(), !waitEnd);

			Logger.log(ELogLevel.LOG_INFO, "Sequence done");
		}
		// For a multi-sequence recipe the status returned is the one from the last sub-sequence
		// load, not from loading the master sequence.
		return new SequenceInfo(seqNum.getNum(), currentStatus); 
	}


	/**
	 * Wraps the flat list in a single ImageParameterSequence with no handler. It takes the class
	 * monitor again, which is allowed because Java monitors are reentrant when doReceipe already
	 * holds it.
	 */
	public static synchronized Status loadSequence(String receipeName,
												   Collection<SimpleImageParameters> imageParamList) throws InscoperException {
		ImageParameterSequence imageParamSequence = new ImageParameterSequence();
		imageParamSequence.addImageParamList(imageParamList);
		return loadSequence(receipeName, imageParamSequence, null);
	}
	
	public static synchronized Status loadSequence(String receipeName,
			ImageParameterSequence imageParamSequence, SequenceHandler sequenceHandler) throws InscoperException {

		// Each pair holds one sub-sequence's image list and how many times it repeats. An empty
		// result loads nothing and returns a fresh empty Status, but the run index below is still
		// incremented.
		Collection<Pair<Collection<SimpleImageParameters>, Integer>> sequenceList = imageParamSequence.getSequenceListWithRepetition();
		boolean multiSequence = sequenceList.size() > 1;

		// With several sub-sequences, sub-index 0 is kept for the master sequence built below and
		// the sub-sequences take indices 1, 2, …. With only one, it loads straight into index 0
		// and its repetition count is not used.
		int acqSubIdx = multiSequence ? 1 : 0;

		SequenceNumberManager.SequenceNum seqNum = sequenceNumManager.getSequenceNumObj(receipeName);
		int printIndex = seqNum.getPrintIndex();
		seqNum.incrSequenceRunIdx();
		Status currentStatus = new Status();

		for (Pair<Collection<SimpleImageParameters>, Integer> pair : sequenceList) {
			Collection<SimpleImageParameters> imageParamList = pair.getFirst();

			int sequenceNumber = seqNum.getNum(acqSubIdx);
			// The status is threaded from one load into the next, so each sub-sequence starts from
			// the device state left by the one before it.
			currentStatus = loadSubSequence(receipeName, imageParamList, sequenceNumber, currentStatus, printIndex, sequenceHandler);
			acqSubIdx++;
		}

		// Builds a master sequence of NO_IMAGE steps, each of which runs one sub-sequence. For
		// example, repetitions of 2 and 3 give five steps: two that run getNum(1) and three that
		// run getNum(2), loaded under getNum().
		if(multiSequence) {
			List<SimpleImageParameters> imageParamList = new ArrayList<>();
			acqSubIdx = 1;
			for (Pair<Collection<SimpleImageParameters>, Integer> pair : sequenceList) {
				for(int i = 0 ; i < pair.getSecond(); i ++) {
					Status status = new Status();
					SubDeviceId runSequenceSubDeviceId = InscoperDeviceManagerV2.getBridge().getRunSequenceSubDeviceId();
					status.addParam(runSequenceSubDeviceId, seqNum.getNum(acqSubIdx));
					SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);
					imgParam.addTag("RunSequence");
					imageParamList.add(imgParam);
				}
				acqSubIdx++;
			}
			// The status returned by this master load is discarded; callers receive the one from
			// the last sub-sequence.
			loadSubSequence(receipeName, imageParamList, seqNum.getNum(), currentStatus, printIndex, sequenceHandler);
		}

		return currentStatus;
	}

	/**
	 * Converts and merges the parameters into one Status per step, logs them at trace level, and
	 * loads them under the bridge lock.
	 */
	private static Status loadSubSequence(String receipeName, Iterable<SimpleImageParameters> imageParamList,
										  int sequenceNumber, Status currentStatus, int printIndex, SequenceHandler sequenceHandler)
			throws InscoperException {

		Logger.log(ELogLevel.LOG_TRACE, "Convert status");
		long startConvert = System.currentTimeMillis();
		StatusVector statusList = convertStatus(imageParamList);
		long endConvert = System.currentTimeMillis();
		Logger.log(ELogLevel.LOG_TRACE, "Convert status done " + (endConvert - startConvert) + "ms");

		Logger.log(ELogLevel.LOG_INFO, "Loading sequence " + receipeName + " " + sequenceNumber);
		if(Logger.isLogLevelEnabled(ELogLevel.LOG_TRACE)) {
			int idx = 0;
			for (Status status : statusList) {
				Logger.log(ELogLevel.LOG_TRACE,"Status " + idx);
				Logger.log(ELogLevel.LOG_TRACE,"\tTags : " + status.getTags());
				for(StatusParam param : status.getParamList()) {
					Logger.log(ELogLevel.LOG_TRACE,"\t" + param.print());
				}
				idx++;
			}
		}
		Bridge inscoperBridge = InscoperDeviceManagerV2.getBridge();
		Status status;
		synchronized (inscoperBridge) {
			// Only the "Acquisition" recipe passes its print index; every other recipe passes -1.
			status = inscoperBridge.loadSequence(sequenceNumber, receipeName, statusList, currentStatus, 
					"Acquisition".equals(receipeName) ? printIndex : -1, sequenceHandler);
		}
		
		return status;
	}

	private static boolean isTimeResetDevice(SubDeviceId id) {
		return false;

	}

	/**
	 * Groups consecutive SEQUENCE images into one step when each new image uses a camera not yet
	 * in the current group and its non-camera parameters match the previous image. For example,
	 * cam1 then cam2 at the same position merge into one step, while a third image on cam1 starts
	 * a new step because cam1 is already in the group.
	 */
	private static List<MergedImageParameters> mergeSameImages(Iterable<SimpleImageParameters> paramsList)
			throws InscoperException {
		List<MergedImageParameters> mergedParamsList = new ArrayList<>();

		SimpleImageParameters lastImageParams = null;

		Set<String> cameras = new HashSet<>();

		for (SimpleImageParameters imageParams : paramsList) {
			// The first image, and any pair where either image isn't a SEQUENCE, always opens a
			// new merged entry.
			if (lastImageParams == null || 
					lastImageParams.getImageType() != ImageType.SEQUENCE
					|| imageParams.getImageType() != ImageType.SEQUENCE) {
				mergedParamsList.add(new MergedImageParameters(imageParams));
				cameras.clear();
				cameras.add(imageParams.getCamera());
			} else {
				String curCam = imageParams.getCamera();
				CameraDevice curCamDevice = AllDevices.getCamera(curCam);
				SubDeviceId levelId = null;
				SubDeviceId edgeId = null;
				String cameraDeviceName = null;
				// A camera that AllDevices doesn't know leaves the name and trigger ids null, so
				// none of its parameters are skipped in the comparison.
				if (curCamDevice != null) { 
					cameraDeviceName = curCamDevice.getDeviceName();
					edgeId = curCamDevice.getTriggerEdgeSubDeviceId();
					levelId = curCamDevice.getTriggerLevelSubDeviceId();				
				}
				
				Status curParams = imageParams.getStatus();
				Status lastParams = lastImageParams.getStatus();

				boolean differentCamera = !cameras.contains(curCam);
				boolean sameParam = true;

				// When the camera is already in the group, the comparison is skipped and the image
				// goes to a new entry.
				if (differentCamera) {
					Iterator<StatusParam> paramIte = curParams.getParamList().iterator();
					while (paramIte.hasNext() && sameParam) {
						StatusParam statusParam = paramIte.next();
						SubDeviceId id = statusParam.getSubDeviceId();
						// Parameters of the camera itself and of its trigger edge and level are
						// ignored. Any other parameter whose value differs from the previous image
						// stops the merge.
						if ( id != null 
								&& !Objects.equals(cameraDeviceName, id.getDeviceId()) 
								&& !Objects.equals(edgeId, id) 
								&& !Objects.equals(levelId, id)
								&& !isTimeResetDevice(id)
								&& !isValueEquals(statusParam, lastParams.getParam(id))) {
							sameParam = false;
							Logger.log(ELogLevel.LOG_TRACE,"Different parameter : " + id);
						}
					}
				}

				Logger.log(ELogLevel.LOG_TRACE, "Merge status : different camera "+ differentCamera +" Same Params " + sameParam);

				if (differentCamera && sameParam) {
					MergedImageParameters prevParams = mergedParamsList.get(mergedParamsList.size() - 1);
					prevParams.addImageParameters(imageParams);

				} else {
					mergedParamsList.add(new MergedImageParameters(imageParams));
					// The group restarts with only the current camera, which the next line adds
					// back.
					cameras.clear();
				}
				cameras.add(curCam);
			}

			lastImageParams = imageParams;
		}

		return mergedParamsList;
	}

		
	
	/**
	 * A time sub-device counts as equal only when its value is 0, so any delay before an image
	 * prevents merging. Otherwise, a parameter absent from the previous image counts as equal.
	 */
	private static boolean isValueEquals(StatusParam deviceAndParams, StatusParam lastParams) throws InscoperException {

		boolean isTimeRelative = AllDevices.isTimeSubDevice(deviceAndParams.getSubDeviceId());

		if (isTimeRelative) {
			return deviceAndParams.getIntValue() == 0;
		} else if(lastParams == null) {
			return true;
		}

		Device d = AllDevices.getDevice(deviceAndParams.getSubDeviceId());
		
		 Object v1Api = deviceAndParams.hasValue() ? deviceAndParams.getValue() : null;
		 Object v2Api = lastParams.hasValue() ? lastParams.getValue() : null;
		 
		// When the device is known, both raw values go through its convertValue first, so
		// equivalent representations compare as equal.
		Object v1;
		Object v2;
		if (d != null) {
			v1 = d.convertValue(v1Api);
			v2 = d.convertValue(v2Api);
		} else {
			v1 = v1Api;
			v2 = v2Api;
		}
		return Objects.equals(v1, v2);

	}

	/**
	 * Returns the camera plus every camera that shares a trigger group with it, but only for
	 * groups whose active status is fully matched by the given status.
	 */
	public static final Set<String> getCameraTriggerGroup(String camera, Status status) {
		Set<String> cameras = new HashSet<>();
		cameras.add(camera);
		for (CameraTriggerGroup group : AllDevices.getCameraTriggerGroups()) {
			if (group.getCameras().contains(camera) && containsStatus(status, group.getActiveStatus())) {
				cameras.addAll(group.getCameras());				
			}
		}
		return cameras;
	}


	/**
	 * True only if every parameter of subStatus is present in status with an equal value. An empty
	 * subStatus always matches.
	 */
	public static boolean containsStatus(Status status, Status subStatus) {
		for (StatusParam param : subStatus.getParamList()) {
			if (!status.containsParam(param.getSubDeviceId()) || !status.getParam(param.getSubDeviceId()).equals(param)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Merges the images into steps and gives each camera-producing image a global image counter
	 * and a per-camera image index. For example, step one with cam1 and cam2 gives counters 0 and
	 * 1 and indices 0 and 0. A following step with only cam1 gives counter 2 and index 1.
	 */
	public static StatusVector convertStatus(Iterable<SimpleImageParameters> imageParamList) throws InscoperException {
		StatusVector statusList = new StatusVector();

		List<MergedImageParameters> mergedParamsList = mergeSameImages(imageParamList);
		Map<String,Integer> cameraImageIndexMap = new HashMap<>();

		CameraManager cameraManager = AllDevices.getCameraManager();
		ImageCounterDevice imgCounterDevice = ImageCounterDevice.getInst();
		int imagecount = 0;
		for (MergedImageParameters imageParams : mergedParamsList) {
			// Tracks the cameras already counted in this step, so cameras fired together by one
			// trigger group are counted once.
			Set<String> cameraDevices = new HashSet<>();

			for (SimpleImageParameters simpleImageParam : imageParams.getSimpleParameters()) {
				ImageType imageType = simpleImageParam.getImageType();
				// Only these image types produce camera frames; NO_IMAGE steps such as RunSequence
				// are not counted. Cameras unknown to the camera manager are skipped entirely.
				if (imageType == ImageType.SEQUENCE || 
					imageType == ImageType.AUTOFOCUS ||
					imageType == ImageType.IMAGE_PROCESS_ONLY ||
					imageType == ImageType.BACKGROUND_STABILIZATION) {
					CameraDevice cameraDevice = cameraManager.getCameraDevice(simpleImageParam.getCamera());
					
					if (cameraDevice != null) {
						String cameraDeviceName = cameraDevice.getDeviceName();
						// The counter is written before this image's cameras are added, so it
						// equals the number of frames that come before this image.
						simpleImageParam.getStatus().addParam(imgCounterDevice.getSubDeviceId(), imagecount);
	
						// Every camera in a triggered group also advances its own index and the
						// global count. For example, if cam1 triggers cam2, the count rises by 2.
						for( String subCam : getCameraTriggerGroup(cameraDeviceName, imageParams.getStatus())) {
							boolean added = cameraDevices.add(subCam);
							int index = cameraImageIndexMap.getOrDefault(subCam, 0);
							if (added) {
								cameraImageIndexMap.put(subCam, index + 1);
								imagecount++;
							}
						}
						// The camera's own name is always in the trigger-group set, so the map has
						// an entry here. Subtracting 1 turns the count into a zero-based index.
						int camImageIdx = cameraImageIndexMap.get(cameraDeviceName) - 1;
						Logger.log(ELogLevel.LOG_TRACE, cameraDeviceName + " " + camImageIdx);
						simpleImageParam.setCameraImageIdx(camImageIdx);					
					}
				}
			}
		}

		
		for (ImageParameters imageParam : mergedParamsList) {
			statusList.add(imageParam.getStatus());
		}

		return statusList;
	}



	/**
	 * Asks the bridge, under its lock, for the live values of the given devices. Only parameters
	 * that have a value are copied into the returned Status.
	 */
	public static synchronized Status getCurrentStatus(Iterable<Device> devices) throws InscoperException {
		Bridge inscoperBridge = InscoperDeviceManagerV2.getBridge();
		SubDeviceIdVector ids = new SubDeviceIdVector();
		for (Device device : devices) {
			ids.add(device.getIdentifier());
		}
		Logger.log(ELogLevel.LOG_DEBUG, "Get current status : " + ids);
		Status status;
		synchronized (inscoperBridge) {
			status = inscoperBridge.getCurrentStatus(ids);
		}

		Status statusLoc = new Status();
		for (StatusParam param : status.getParamList()) {
			if (param.hasValue()) {
				statusLoc.addParam(param.getSubDeviceId(), param.getValue());
			}
		}
		Logger.log(ELogLevel.LOG_DEBUG, Utilities.toString(statusLoc));
		return statusLoc;
	}

	/**
	 * A null channel gives an empty status. Otherwise only elements marked used that also have a
	 * non-null value are added.
	 */
	public static SimpleImageParameters createImageParameters(PresetChannel channel) throws InscoperException {
		Status status = new Status();
		if (channel != null) {
			Map<SubDeviceId, ChannelElement> effectiveMap = channel.getAllElements();
			for (Map.Entry<SubDeviceId, ChannelElement> entry : effectiveMap.entrySet()) {
				if (entry.getValue().isUsed()) {
					if(entry.getValue().getValue() != null) {
						status.addParam(entry.getKey(), entry.getValue().getValue());	
					}
				
				}
				
			}
		}
		return new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
	}

	/**
	 * Collects the current values of the camera's own sub-devices, matched by hardware
	 * description, and adds the binning as the first integer parsed from its string value. A null
	 * camera gives an empty status.
	 */
	public static final Status getCameraStatus(Camera camera) throws InscoperException {
		Status cameraStatus = new Status();

		if(camera != null) {
			for (Device device : camera.getDeviceManager().getSubDevices()) {
				if(device.getHardwareDescription().equals(camera.getDeviceName())) {
					Object value = device.getValue();
					if(value != null) {
						cameraStatus.addParam(device.getIdentifier(), value);
					}
				}
			}
			
			Device binningProp = camera.getBinningDevice();
			if(binningProp != null) {
				cameraStatus.addParam(binningProp.getIdentifier(), NumberParser.parseFirstInt(binningProp.getStringValue()));
			}
		}
		return cameraStatus;
	}
	public static void startCamera(Camera camera, CameraAcquisitionMode mode, AcquisitionMode acqMode) throws InscoperException {
		startCamera(camera, mode, acqMode, AllDevices.getLocalDevicesStatus());

	}

	public static void startCamera(Camera camera, CameraAcquisitionMode mode, AcquisitionMode acqMode, Status status) throws InscoperException {
		startCamera(Collections.singleton(camera), mode, acqMode, status);
	}

	public static void startCamera(Collection<Camera> cameras, CameraAcquisitionMode mode, AcquisitionMode acqMode) throws InscoperException {
		startCamera(cameras,mode,acqMode, AllDevices.getLocalDevicesStatus());
	}

	/**
	 * Every camera adds its tags to the same status object, so the single "StartCamera" run
	 * carries the tags of all the cameras and waits for completion.
	 */
	public static void startCamera(Collection<Camera> cameras, CameraAcquisitionMode mode, AcquisitionMode acqMode, Status status) throws InscoperException {
		for (Camera camera : cameras) {
			prepareCameraAcquisition(camera, status, mode, acqMode);
		}

		SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
		doReceipe("StartCamera", imgParam, true);
	}

	/**
	 * Returns false at the first camera that isn't ready, without running the recipe. Cameras
	 * prepared before it have already had their buffers cleared and the shared status tagged.
	 */
	public static boolean tryStartCamera(Collection<Camera> cameras, CameraAcquisitionMode mode, AcquisitionMode acqMode) throws InscoperException {
		Status status = AllDevices.getLocalDevicesStatus();
		for (Camera camera : cameras) {
			boolean prepared = tryPrepareCameraAcquisition(camera, status, mode, acqMode);
			if (!prepared) return false;
		}

		SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
		doReceipe("StartCamera", imgParam, true);
		return true;
	}

	/**
	 * A failure to clear the buffers is only printed. The acquisition-mode, camera-mode and
	 * camera-name tags are still added to the status.
	 */
	private static void prepareCameraAcquisitionImpl(Camera camera, Status status, CameraAcquisitionMode mode,
			AcquisitionMode acqMode) {
		try {
			camera.clearBuffers();
		} catch (CameraDriverException e) {
			e.printStackTrace();
		}

		status.addTag(acqMode.toString());
		status.addTag(mode.toString());
		status.addTag(camera.getDeviceName());
	}

	public static void prepareCameraAcquisition(Camera camera, Status status, CameraAcquisitionMode mode, AcquisitionMode acqMode) {
		prepareCameraAcquisitionImpl(camera, status, mode, acqMode);
		// Waits until the set of devices the predicate receives contains none that belong to this
		// camera.
		AllDevices.getInscoperDeviceManager().waitReady(devices -> {
			for (Device device : devices) {
				if (camera.getDeviceName().equals(device.getHardwareDescription())) {
					return false;
				}
			}
			return true;
		});
	}

	public static boolean tryPrepareCameraAcquisition(Camera camera, Status status, CameraAcquisitionMode mode, AcquisitionMode acqMode) {
		prepareCameraAcquisitionImpl(camera, status, mode, acqMode);
		return isCameraReady(camera);
	}

	public static boolean areCameraReady(Collection<Camera> cameras) {
		for (Camera camera : cameras) {
			if (!isCameraReady(camera)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Not ready while any device whose hardware description is this camera's name is still being
	 * set.
	 */
	public static boolean isCameraReady(Camera camera) {
		for (Device device : AllDevices.getInscoperDeviceManager().getDeviceInSetProcess()) {
			if (camera.getDeviceName().equals(device.getHardwareDescription())) {
				System.out.println("Not ready : " + device.getIdentifier());
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs "StopLive" with the current local device status, tagged with this camera's name, and
	 * waits for it to finish.
	 */
	public static void stopAcquisition(Camera camera) throws InscoperException {
		Status status = AllDevices.getLocalDevicesStatus();
		SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
		imgParam.addTag(camera.getDeviceName());
		doReceipe("StopLive", imgParam, true);
	}

	/**
	 * Stops, through the bridge, whatever sequence number the manager holds for this recipe name,
	 * without going through the recipe locks.
	 */
	public static void stopAcquisition(String receipeName) throws InscoperException {
		InscoperDeviceManagerV2.getBridge().stopSequence(sequenceNumManager.getSequenceNum(receipeName));
	}


	public static void waitUntilSequenceFinished(String receipeName) throws InscoperException {
		InscoperDeviceManagerV2.getBridge().waitUntilSequenceFinished(sequenceNumManager.getSequenceNum(receipeName));
	}

}
