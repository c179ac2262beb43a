/*
 * Builds a focus map by scanning a z-stack at each given XY point on a background thread, and
 * keeps the sharpest image of each stack as a new stage position. start runs one scan per triple
 * of centre z, XY points and output position list, after stopping live views, waiting for the
 * device manager, clearing the camera buffers and starting the camera. doAutofocusMap checks the
 * scan range, queues one "Autofocus" recipe for the whole scan, then pops the images in the same
 * order and feeds them to an AutofocusProcess and the displayer. setParameter must be called
 * before start, because step, stackSize and channel drive the scan and a null channel fails at
 * generateStatus. The volatile flag runningAutoFocusMap is shared with stopAutoFocusMap so the
 * loops can end early, and onEnded reports whether the run completed.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.NumberDevice;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.imageTreatment.ImageStatistic;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.AutofocusProcess;
import basicElement.mda.summary.ImageParameters;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.receipe.ReceipeException;
import basicElement.roi.PointDouble;
import basicElement.unit.UnitConverter;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.devices.camera.CameraAcquisitionMode;
import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.DisplayError;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Predicate;

import main.application.MainWindow;

import org.json.JSONException;

import utils.IntDoubleConsumer;
import utils.Triple;
import utils.Utilities;

import view.displaySettings.OtherSettings;

public class AutoFocusMapAcquisition {
	/**
	 * Set by start and cleared by stopAutoFocusMap, by errors and in the worker's finally block;
	 * both read loops test it before each image is popped.
	 */
	private volatile boolean runningAutoFocusMap;
	private Thread autofocusMapThread;

	private Predicate<AutofocusProcess> filter;
	private double step;
	private double stackSize;
	private PresetChannel channel;
	private Consumer<Boolean> onEnded;
	private Runnable positionAddUpdater;
	private DoubleConsumer progressUpdater;
	private IntDoubleConsumer subProgressUpdater;
	private AxisProvider axisProvider;
	private ImageDisplayerBaseCtrl displayer;
	/**
	 * Watchdog thread from stopAutoFocusMap; the worker interrupts it when it finishes, so the
	 * 5-second timer does not fire after the run has ended.
	 */
	private Thread stopper;

	public AutoFocusMapAcquisition(ImageDisplayerBaseCtrl displayer, AxisProvider axisProvider) {
		this.displayer = displayer;
		this.axisProvider = axisProvider;
	}
	/**
	 * True from the thread start until the worker's finally block has completed, including the
	 * camera stop.
	 */
	public boolean isRunning() {
		return this.autofocusMapThread != null && this.autofocusMapThread.isAlive();
	}
	/**
	 * The flag is cleared first so the loops exit at their next check; the watchdog interrupts the
	 * worker only if it is still alive 5 s later, for example while it is blocked waiting for a
	 * camera image.
	 */
	public void stopAutoFocusMap() {
		runningAutoFocusMap = false;
		if (autofocusMapThread != null && autofocusMapThread.isAlive()) {
			stopper = new Thread(() -> {
				// If after 5 sec the thread did not stop, interrupt it
				try {
					Thread.sleep(5000);
					if (autofocusMapThread != null && autofocusMapThread.isAlive()) {
						autofocusMapThread.interrupt();
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}, "AutoFocusMapStopper");
			stopper.start();
		}
	}

	/**
	 * stackSize is the number of z-steps per point and step their spacing; filter may be null, in
	 * which case every completed stack is kept.
	 */
	public void setParameter(double step, double stackSize, PresetChannel channel, Predicate<AutofocusProcess> filter) {
		this.step = step;
		this.stackSize = stackSize;
		this.channel = channel;
		this.filter = filter;
	}


	public void start(double center, List<PointDouble> points, List<PositionObj> positions) {
		start(Collections.singletonList(new Triple<Double, List<PointDouble>, List<PositionObj>>(
				center, points, positions
		)));
	}
	
	/**
	 * The maps run in collection order on one worker thread. Progress is reset to 0 on the calling
	 * thread before the worker starts, with one sub-progress entry per triple.
	 */
	public void start(Collection<Triple<Double, List<PointDouble>, List<PositionObj>>> inOut) {
		if(progressUpdater != null) {
			progressUpdater.accept(0.);
		}
		if(subProgressUpdater != null) {
			for (int i = 0; i < inOut.size(); i++) {
				subProgressUpdater.accept(i, 0.);
			}
		}
		runningAutoFocusMap = true;
		
		autofocusMapThread = new Thread(() -> {
			List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
			// Without a camera the run ends before any device is touched, and onEnded receives
			// false.
			if(cameras.isEmpty()) {
				DisplayError.display(MainWindow.getStage(), I18N.get(496));
				runningAutoFocusMap = false;
				Utilities.runSafe(() -> { if(onEnded != null) onEnded.accept(false); });
				return;
			}
			Camera camera = cameras.get(0);
			try {
				SnapAndLiveCtrl.stopAllLives();

				AllDevices.getInscoperDeviceManager().waitReady();
				
				camera.clearBuffers();
				// The total image count over all maps is the denominator for overall progress; for
				// example two maps of 3 and 2 points with stackSize 5 give 25.
				int imageNumber = 0;
				for(Triple<Double, List<PointDouble>, List<PositionObj>> triple : inOut) {
					imageNumber += triple.getSecond().size()*stackSize;
				}
				
				ReceipeUtils.startCamera(camera, camera.getAcquisitionMode(false), AcquisitionMode.ACQUISITIION);
				
				// Background device updates stay paused for the whole scan and are resumed in the
				// finally block.
				AllDevices.pauseAutoUpdateThread();
				int focusMapIdx = 0;
				int posOffset = 0;
				for(Triple<Double, List<PointDouble>, List<PositionObj>> triple : inOut) {
					doAutofocusMap(camera, triple.getFirst(), triple.getSecond(), triple.getThird(), 
									focusMapIdx, posOffset, imageNumber);
					// posOffset counts the images of earlier maps, so with the example above the
					// second map's progress starts at 15/25.
					posOffset += triple.getSecond().size()*stackSize;
					focusMapIdx++;
				}

				// After a stop the queued recipe may still be running, so its sequence is stopped
				// and awaited before the camera is stopped in finally.
				if(!runningAutoFocusMap) {
					int sequenceNum = ReceipeUtils.getSequenceNumManager().getSequenceNum("Autofocus");
					InscoperDeviceManagerV2.getBridge().stopSequence(sequenceNum);
					InscoperDeviceManagerV2.getBridge().waitUntilSequenceFinished(sequenceNum);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				runningAutoFocusMap = false;
				DisplayError.display(MainWindow.getStage(), e);
			} finally {
				// Read before clearing, so onEnded gets true only when no stop was requested and
				// nothing failed.
				boolean fullRun = runningAutoFocusMap;
				runningAutoFocusMap = false;
				if(stopper != null)
					stopper.interrupt();
				Utilities.runSafe(() -> {
					AllDevices.resumeAutoUpdateThread();

					
					if(onEnded != null)
						onEnded.accept(fullRun);
				});
				// The camera is stopped after the end callback has been queued; a failure here is
				// only printed.
				try {
					ReceipeUtils.stopAcquisition(camera);
				} catch (InscoperException e) {
					e.printStackTrace();
				}
			}
				
		}, "AutoFocusMap");
		autofocusMapThread.start();
	}

	private void doAutofocusMap(Camera camera, double zCenter, List<PointDouble> points, List<PositionObj> positions, 
			int focusMapIdx, int posOffset, int positionTotalNumber) throws ReceipeException, JSONException, InterruptedException, CameraDriverException, InscoperException {
		// For example step 2 and stackSize 11 give amplitude 20, so the scan runs from centre-10
		// to centre+10.
		double amplitude = step*(stackSize-1);
		final AxisEditorParams axis = axisProvider.getAxis();
		SubDeviceId focusAxis = axis.getFocusAxis();
		Device focusDevice = AllDevices.getDevice(focusAxis);

		double scanMin = zCenter - amplitude / 2;
		double scanMax = zCenter + amplitude / 2;
		// Only a NumberDevice focus axis is range-checked; the exception aborts the whole run, is
		// shown to the user, and onEnded receives false.
		if (focusDevice instanceof NumberDevice) {
			double min = ((NumberDevice) focusDevice).getMin();
			double max = ((NumberDevice) focusDevice).getMax();
			if (scanMax > max || scanMin < min) {
				final UnitConverter zunit = OtherSettings.getDistanceUnit();

				throw new ReceipeException(String.format("[FocusMap] z value outside range :%n"
						+ "\tScan interval : [%.2f, %.2f] %s%n" + "\tValid interval : [%.2f, %.2f] %s",
						zunit.toDisplayValue(scanMin), zunit.toDisplayValue(scanMax), zunit,
						zunit.toDisplayValue(min), zunit.toDisplayValue(max), zunit));
			}
		}
		
		// Every image starts from the current local device values overlaid with the channel's
		// settings, then gets its own x, y and z.
		Status originalStatus = AllDevices.getLocalDevicesStatus();
		originalStatus.setStatus(channel.generateStatus());
		List<SimpleImageParameters> images = new ArrayList<>();
		CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
		int posIdx = 0;
		// Images are queued point by point with z ascending; the read loop below depends on this
		// exact order through the iterator.
		for(PointDouble point : points) {
			for (int stepIdx = 0; stepIdx < stackSize; stepIdx++) {
				Status params = new Status(originalStatus, true);
				params.addParam(axis.getxAxis(), point.getX());
				params.addParam(axis.getyAxis(), point.getY());
				params.addParam(focusAxis, scanMin + step * stepIdx);
				ImageIndex index = new ImageIndex();
				index.set(IndexType.position, posIdx);
				index.set(IndexType.focus, stepIdx);
				SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.AUTOFOCUS, index, stepIdx, params);
				imageParam.setCamera(camera.getCameraName(), camera.getExposure());
				imageParam.addTag(acqMode.name());
				images.add(imageParam);
			}
			posIdx++;
		}

		// The first and last images are tagged as the sequence boundaries.
		if (!images.isEmpty()) {
			images.get(0).addTag("imageFirst");
			images.get(0).addTag("SequenceStart");
			images.get(images.size() - 1).addTag("imageLast");
			images.get(images.size() - 1).addTag("SequenceEnd");
		}

		try {
			// The whole scan is queued as one recipe named "Autofocus", the same name start uses
			// to stop the sequence.
			ReceipeUtils.doReceipe("Autofocus", images, false);
		} catch (InscoperException e) {
			e.printStackTrace();
			throw e;
		}

		// Each image is scored by its sharpness statistic, and AutofocusProcess tracks the
		// best-scoring parameters.
		AutofocusProcess autofocusProcess = new AutofocusProcess(image -> {
			return ImageStatistic.sharpness(image.getData());
		});
		
		Iterator<SimpleImageParameters> iterator = images.iterator();
		int imageNumber = images.size();
		int imageIdx = 0;
		posIdx = 0;
		int positionNumber = points.size();
		ScaleAndLut lut = new ScaleAndLut();
		for (; posIdx < positionNumber && runningAutoFocusMap; posIdx++) {
			// Resetting per point makes the best image the best of this stack only.
			autofocusProcess.reset();
			for(int stepIdx = 0; stepIdx < stackSize && runningAutoFocusMap; stepIdx++) {
				// Images are assumed to arrive in queued order, and iterator.next pairs each one
				// with the parameters it was taken with.
				TaggedImage taggedImage = camera.popNextTaggedImageBlocking(0);
			
				imageIdx++;
				
				SimpleImageParameters next = iterator.next();
				
				MdaImage image = new MdaImageImpl(taggedImage);
				image.setLut(lut);
				image.setNum(imageIdx);
				image.setIndex(next.getIndex());
				
				PointDouble position = points.get(posIdx);
				// The x and y devices are updated to this point's coordinates before the image is
				// scored.
				AllDevices.getDevice(axis.getxAxis()).setValue(position.getX(), false);
				AllDevices.getDevice(axis.getyAxis()).setValue(position.getY(), false);
				autofocusProcess.processImage(next, image);
				
				// Effectively final copy of imageIdx for the lambda
				int imageIdxLoc = imageIdx;
				Utilities.runSafe(() -> {
					displayer.setImage(image);
					if(progressUpdater != null) {
						// For example imageIdx 5 in the second map, with posOffset 15 and total
						// 25, gives overall 0.8 and sub-progress 5/10.
						progressUpdater.accept((double)(imageIdxLoc+posOffset)/positionTotalNumber);
					}
					if(subProgressUpdater != null) {
						subProgressUpdater.accept(focusMapIdx, (double)imageIdxLoc/imageNumber);
					}
				});
			}
				// A stack is kept only when no stop was requested and the filter passes; the best
				// image's x, y and z become a new position appended to the caller's list.
				if (runningAutoFocusMap && (filter == null || filter.test(autofocusProcess))) {
					ImageParameters bestParams = autofocusProcess.getBestImageParameters();
					double x = bestParams.getStatus().getParamDoubleValue(axis.getxAxis());
					double y = bestParams.getStatus().getParamDoubleValue(axis.getyAxis());
					double z = bestParams.getStatus().getParamDoubleValue(axis.getFocusAxis());
				
					PositionObj position = new PositionObj();
					position.put(axis.getxAxis(), x);
					position.put(axis.getyAxis(), y);
					position.put(axis.getFocusAxis(), z);
					positions.add(position);
				
					if(positionAddUpdater != null) {
						positionAddUpdater.run();
					}
				} else {
					// A rejected or interrupted stack adds no position.
					System.out.println("Stack ignored");
				}
		}
	}
	/**
	 * The callback receives true only when the run finished with no stop and no error.
	 */
	public void setOnEnded(Consumer<Boolean> onEnded) {
		this.onEnded = onEnded;
	}
	public void setPositionAddUpdater(Runnable positionAddUpdater) {
		this.positionAddUpdater = positionAddUpdater;
	}
	public void setProgressUpdater(DoubleConsumer progressUpdater) {
		this.progressUpdater = progressUpdater;
	}
	
	public void setSubProgressUpdater(IntDoubleConsumer subProgressUpdater) {
		this.subProgressUpdater = subProgressUpdater;
	}

}
