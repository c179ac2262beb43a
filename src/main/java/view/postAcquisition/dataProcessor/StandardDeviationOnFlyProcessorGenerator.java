/*
 * Keeps the index type along which each StandardDeviationOnFlyProcessor works, time by default,
 * and saves it by its enum name under "Dimension".
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.dataProcessor.StandardDeviationOnFlyProcessor;

import org.json.JSONObject;

/** "Dimension": the index type along which the deviation is taken. */
public class StandardDeviationOnFlyProcessorGenerator extends DataProcessorGenerator<StandardDeviationOnFlyProcessor> {
	private IndexType dimension = IndexType.time;

	public StandardDeviationOnFlyProcessorGenerator() {
		super(DataProcessorType.STANDARD_DEVIATION_ON_FLY);
	}

	@Override
	public StandardDeviationOnFlyProcessor generate() {
		return new StandardDeviationOnFlyProcessor(dimension);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("Dimension", dimension.name());
	}

	@Override
	public void setParams(JSONObject params) {
		// valueOf throws IllegalArgumentException for an unknown name, which fromJson in the base
		// class turns into an error generator.
		dimension = IndexType.valueOf(params.getString("Dimension"));
	}
}
