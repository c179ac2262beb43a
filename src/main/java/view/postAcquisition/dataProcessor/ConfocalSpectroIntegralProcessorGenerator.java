/*
 * Holds the wavelength range that each generated ConfocalSpectroIntegralProcessor is built with,
 * 400 to 700 by default, and carries the two numbers to and from the saved JSON parameters under
 * "Min" and "Max".
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ConfocalSpectroIntegralProcessor;

import org.json.JSONObject;

/** "Min", "Max": the wavelength range in nm. */
public class ConfocalSpectroIntegralProcessorGenerator extends DataProcessorGenerator<ConfocalSpectroIntegralProcessor> {
	private double min = 400;
	private double max = 700;

	public ConfocalSpectroIntegralProcessorGenerator() {
		super(DataProcessorType.CONFOCAL_SPECTRO_INTEGRAL);
	}

	@Override
	public ConfocalSpectroIntegralProcessor generate() {
		return new ConfocalSpectroIntegralProcessor(min, max);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("Min", min).put("Max", max);
	}

	@Override
	public void setParams(JSONObject params) {
		// getDouble throws a JSONException when a key is missing; if "Min" reads but "Max" fails,
		// min already holds the new value while max keeps the old one.
		min = params.getDouble("Min");
		max = params.getDouble("Max");
	}
}
