/*
 * Builds each FlimProcessor from one integer, 4 by default, which is saved and restored under
 * "PhaseNumber" and is the only parameter the editor shows.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.FlimProcessor;

import org.json.JSONObject;

/** "PhaseNumber": frames per FLIM image. */
public class FlimProcessorGenerator extends DataProcessorGenerator<FlimProcessor> {
	private int phaseNumber = 4;

	public FlimProcessorGenerator() {
		super(DataProcessorType.FLIM);
	}

	@Override
	public FlimProcessor generate() {
		return new FlimProcessor(phaseNumber);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("PhaseNumber", phaseNumber);
	}

	@Override
	public void setParams(JSONObject params) {
		// getInt throws a JSONException when the key is missing, leaving the previous value in
		// place.
		phaseNumber = params.getInt("PhaseNumber");
	}
}
