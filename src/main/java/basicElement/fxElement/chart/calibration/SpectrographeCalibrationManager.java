package basicElement.fxElement.chart.calibration;

import com.inscoper.config.iis.calibration.ChartCalibration;
import com.inscoper.config.iis.calibration.SpectrographeCalibrationManagerData;

/**
 * Spectrograph calibration used by the spectral charts, built from its configuration.
 */
public class SpectrographeCalibrationManager implements ChartCalibration {

	private final SpectrographeCalibrationManagerData data;

	public SpectrographeCalibrationManager(SpectrographeCalibrationManagerData data) {
		this.data = data;
	}

	public SpectrographeCalibrationManagerData getData() {
		return data;
	}

	/** Wavelength (nm) of the pixel column x. */
	public double getWavelength(int x) {
		return data.getWavelengthOffset() + x * data.getWavelengthPerPixel();
	}
}
