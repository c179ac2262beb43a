/*
 * Replaces each image's pixels with Jetraw-prepared values. The camera named in the image's tags
 * selects the calibration, and that calibration's "Identifier" string goes to JetrawPrepare with
 * the pixels and size. The output keeps width, height and bit depth, with pixels of at most 2
 * bytes.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.calibration.jetraw.JetrawCalibrationManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.inscoper.jetraw.JetrawPrepare;

import org.json.JSONObject;

/**
 * Jetraw preparation of each image, before its compression, with the camera identifier
 * ("Identifier") that the Jetraw calibration holds for the image's camera and the current state.
 */
public class JetrawPreparationProcessor extends ImageDataProcessor {
	private final JetrawCalibrationManager manager;

	public JetrawPreparationProcessor() {
		this(AllDevices.getJetrawCalibrationManager());
	}

	public JetrawPreparationProcessor(JetrawCalibrationManager manager) {
		this.manager = manager;
	}

	@Override
	protected ImageData process(MdaImage image) {
		String camera = MMTags.getCamera(image.getTags());
		// With no manager, calib stays null. With no camera tag, getCalibration receives a null
		// camera instead of a device.
		JSONObject calib = manager == null ? null : manager.getCalibration(camera == null ? null : AllDevices.getCamera(camera), null);
		// A missing calibration stops the image here with an exception, so no image is prepared
		// without an identifier.
		if (calib == null) {
			throw new IllegalStateException("No Jetraw identifier for camera " + camera);
		}
		ImageData data = image.getData();
		int[] res = JetrawPrepare.prepareImage(data.getIntValues(), data.getWidth(), data.getHeight(), calib.getString("Identifier"));
		return GrayImageData.of(res, data.getWidth(), data.getHeight(), Math.min(data.getPixelSize(), 2), data.getBitDepth());
	}
}
