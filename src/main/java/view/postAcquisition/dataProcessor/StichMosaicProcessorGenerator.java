package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.StitchMosaicProcessor;
import basicElement.stitching.StitchingErrorProcess;

import org.json.JSONObject;

/**
 * "CorrelationThreshold": least correlation of a good tile pair; "FocusRef", "ChannelRef": the
 * image the offsets are found on (-1: each its own); "ErrorProcess": what is done with bad pairs.
 */
public class StichMosaicProcessorGenerator extends DataProcessorGenerator<StitchMosaicProcessor> {
	private double correlationThreshold = 0.3;
	private int focusRef = -1;
	private int channelRef = 0;
	private StitchingErrorProcess errorProcess = StitchingErrorProcess.INTERPOLATE;

	public StichMosaicProcessorGenerator() {
		super(DataProcessorType.STITCH_TILING);
	}

	@Override
	public StitchMosaicProcessor generate() {
		return new StitchMosaicProcessor(correlationThreshold, focusRef, channelRef, errorProcess);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("CorrelationThreshold", correlationThreshold).put("FocusRef", focusRef).put("ChannelRef", channelRef)
				.put("ErrorProcess", errorProcess.name());
	}

	@Override
	public void setParams(JSONObject params) {
		correlationThreshold = params.getDouble("CorrelationThreshold");
		focusRef = params.getInt("FocusRef");
		channelRef = params.getInt("ChannelRef");
		errorProcess = StitchingErrorProcess.valueOf(params.getString("ErrorProcess"));
	}
}
