/*
 * Passes each image through the default createImage. It then attaches, under the Wavelengths tag,
 * a JSON array with the calibration's wavelength for each pixel column from 0 to width - 1.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.fxElement.chart.calibration.SpectrographeCalibrationManager;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.MdaSummary;

import main.application.Resources;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The images as they are, with the wavelength (nm) of each pixel column from the spectrograph
 * calibration in the tag "Wavelengths", for export.
 */
public class SpectrographeMetadataProcessor implements DataProcessor {
	public static final String WAVELENGTHS_TAG = "Wavelengths";

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		SpectrographeCalibrationManager calib = Resources.getChartCalib(SpectrographeCalibrationManager.class);
		// Without a spectrograph calibration, every image creation throws before any image is
		// made.
		if (calib == null) {
			throw new IllegalStateException("No spectrograph calibration");
		}
		MdaImage res = DataProcessor.super.createImage(srcSummary, imageAdded, newImageIndex, curSummary, tempData);
		// The created image may have no tags, so an empty object is set before the array is added.
		if (res.getTags() == null) {
			res.setTags(new JSONObject());
		}
		JSONArray wavelengths = new JSONArray();
		for (int x = 0; x < res.getWidth(); x++) {
			wavelengths.put(calib.getWavelength(x));
		}
		res.getTags().put(WAVELENGTHS_TAG, wavelengths);
		return res;
	}
}
