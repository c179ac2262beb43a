/*
 * Holds two channel indexes and a scale, builds a ChannelRatioProcessor from them, and converts
 * them to and from JSON.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ChannelRatioProcessor;

import org.json.JSONObject;

/** "Numerator", "Denominator": channel indexes; "Scale": factor of the ratio. */
public class ChannelRatioProcessorGenerator extends DataProcessorGenerator<ChannelRatioProcessor> {
	/**
	 * By default, channel 0 is divided by channel 1 and scaled by 1000.
	 */
	private int numerator = 0;
	private int denominator = 1;
	private double scale = 1000;

	public ChannelRatioProcessorGenerator() {
		super(DataProcessorType.CHANNEL_RATIO);
	}

	@Override
	public ChannelRatioProcessor generate() {
		return new ChannelRatioProcessor(numerator, denominator, scale);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("Numerator", numerator).put("Denominator", denominator).put("Scale", scale);
	}

	@Override
	public void setParams(JSONObject params) {
		// Each key must be present and numeric, or getInt/getDouble throws. Fields set before the
		// failure keep their new values.
		numerator = params.getInt("Numerator");
		denominator = params.getInt("Denominator");
		scale = params.getDouble("Scale");
	}
}
