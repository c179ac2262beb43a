package controller.postAcquisition.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.io.ImageLoaderSaver;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.AcquisitionModifier;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;

import com.inscoper.api.InscoperException;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ProcessingRun;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import javafx.concurrent.Task;

import utils.Utilities;

/**
 * A running acquisition: its images are generated from the summary, loaded and run as the
 * "Acquisition" recipe, then read from the cameras in the order they are taken. Each image gets
 * its index and its device values as tags, goes to the used modifiers and to the preview; the
 * images of the sequence make the data set kept for processing and, with a save folder, are
 * written under <save folder>/<title> as they come. An interrupted acquisition keeps the images
 * taken so far.
 */
public class AcquisitionServiceContext {
	private static final String RECIPE = "Acquisition";
	private final MdaSummary summary;
	private final List<MdaImage> images = new ArrayList<>();
	/** <save folder>/<title>, null when no save folder is set. */
	private final File saveDir;

	public AcquisitionServiceContext(MdaSummary summary) {
		this.summary = summary;
		String savePath = TabSelecterCtrl.getMultiMdaCtrl().getSavePath();
		saveDir = savePath == null ? null : new File(savePath, TabSelecterCtrl.getTitle());
	}

	public MdaImageCollection run(BooleanSupplier interruptStatus) throws Exception {
		ImageParameterSequence sequence = summary.generateSequence(new MultiMdaSummary(List.of(summary)), interruptStatus);
		Set<Camera> cameras = new LinkedHashSet<>();
		for (SimpleImageParameters param : sequence.getImageParamList())
			if (param.getCamera() != null)
				cameras.add(AllDevices.getCamera(param.getCamera()));
		if (cameras.isEmpty())
			throw new InscoperException("No camera");
		SnapAndLiveCtrl.stopAllLives();
		AllDevices.getInscoperDeviceManager().waitReady();
		ReceipeUtils.startCamera(cameras, cameras.iterator().next().getAcquisitionMode(false), AcquisitionMode.ACQUISITIION);
		AllDevices.pauseAutoUpdateThread();
		try {
			ReceipeUtils.loadSequence(RECIPE, sequence, null);
			InscoperDeviceManagerV2.getBridge().runSequence(ReceipeUtils.getSequenceNumManager().getSequenceNum(RECIPE), true);
			int num = 0;
			for (SimpleImageParameters param : sequence.getRunImageParamList()) {
				if (param.getImageType() == ImageType.NO_IMAGE || param.getCamera() == null)
					continue;
				CameraDevice camera = AllDevices.getCamera(param.getCamera());
				while (camera.getRemainingImageCount(param.getSubImageIdx()) == 0 && !interruptStatus.getAsBoolean())
					Thread.sleep(10);
				if (interruptStatus.getAsBoolean())
					break;
				MdaImage image = readImage(camera, param);
				image.setNum(++num);
				if (param.getImageType() == ImageType.SEQUENCE) {
					images.add(image);
					if (saveDir != null)
						save(image);
				}
				for (AcquisitionModifier modifier : summary.getAcqModifiers())
					if (modifier.isUsed())
						modifier.addImage(this, param, new ImageStreamStep(), image);
				Utilities.runSafe(() -> TabSelecterCtrl.getPreAcqImgDisplayer().setImage(image));
			}
			if (interruptStatus.getAsBoolean())
				ReceipeUtils.stopAcquisition(RECIPE);
			ReceipeUtils.waitUntilSequenceFinished(RECIPE);
		} finally {
			AllDevices.resumeAutoUpdateThread();
			for (Camera camera : cameras)
				ReceipeUtils.stopAcquisition(camera);
		}
		MdaImageCollection dataSet = new MdaImageCollection(summary, images);
		ProcessingRun.setLastDataSet(dataSet);
		return dataSet;
	}

	/** Writes the image and its metadata under the save folder, in a folder named after its index. */
	private void save(MdaImage image) throws Exception {
		Task<Void> task = ImageLoaderSaver.generateTiffStackSaveService(List.of(image), new File(saveDir, name(image)).getPath(), summary);
		task.run();
		task.get();
	}

	/** The image's TIFF file: the saved one, else a temporary one written now. */
	public File getImageFile(MdaImage image) throws IOException {
		if (saveDir != null)
			return new File(new File(saveDir, name(image)), name(image) + ImageLoaderSaver.TIFF_EXTENSION);
		File file = File.createTempFile(name(image) + "_", ImageLoaderSaver.TIFF_EXTENSION);
		file.deleteOnExit();
		ImageLoaderSaver.writeTiffStack(List.of(image), file);
		return file;
	}

	/** One coordinate per index type, such as channel0_time2_position1_focus0. */
	private static String name(MdaImage image) {
		StringJoiner name = new StringJoiner("_");
		for (IndexType type : IndexType.values())
			name.add(type.name() + image.getImageIndex().get(type));
		return name.toString();
	}

	private static MdaImage readImage(CameraDevice camera, SimpleImageParameters param) throws Exception {
		TaggedImage taggedImage = camera.popNextTaggedImageBlocking(param.getSubImageIdx());
		MMTags.setDeviceValue(taggedImage.metadata, param.getStatus());
		MMTags.setPixelSizeUm(taggedImage.metadata, DeviceUtils.computeUnitPerPixelUm(camera,
				DeviceUtils.getMosaicCalibration(DeviceUtils.getDefaultAxis(), camera, new PresetChannel("Empty Channel"))));
		return new MdaImageImpl(taggedImage, param.getIndex());
	}
}
