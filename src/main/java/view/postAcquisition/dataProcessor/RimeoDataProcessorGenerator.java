/*
 * Keeps the RIM parameters as one whole JSON object, by default only "type" set to FASTRIM, and
 * lets RimeoAlgoType.parse turn them into the algorithm each RimeoDataProcessor is built with.
 */
package view.postAcquisition.dataProcessor;

import basicElement.displaySettings.RimeoAlgoType;
import basicElement.mda.postAcquisition.dataProcessor.RimeoDataProcessor;

import org.json.JSONObject;

/** The parameters of the RIM algorithm, its name under "type" (see RimeoAlgoType). */
public class RimeoDataProcessorGenerator extends DataProcessorGenerator<RimeoDataProcessor> {
	private JSONObject params = new JSONObject().put("type", RimeoAlgoType.FASTRIM.name());

	public RimeoDataProcessorGenerator() {
		super(DataProcessorType.FAST_RIM);
	}

	@Override
	public RimeoDataProcessor generate() {
		return new RimeoDataProcessor(RimeoAlgoType.parse(params));
	}

	@Override
	public JSONObject getParams() {
		// A copy made by reparsing the text, so an editor changing the returned object does not
		// change the stored parameters.
		return new JSONObject(params.toString());
	}

	@Override
	public void setParams(JSONObject params) {
		// Parsed before the assignment, so if parse throws, the old parameters stay; the given
		// object itself is then stored, not a copy.
		RimeoAlgoType.parse(params);
		this.params = params;
	}
}
