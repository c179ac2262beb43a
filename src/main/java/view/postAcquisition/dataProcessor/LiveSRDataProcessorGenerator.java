/*
 * Makes LIVE_SR processors through the no-argument LiveSRDataProcessor constructor, with no
 * parameters to save or edit.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.LiveSRDataProcessor;

public class LiveSRDataProcessorGenerator extends DataProcessorGeneratorNoParam<LiveSRDataProcessor> {

	public LiveSRDataProcessorGenerator() {
		super(DataProcessorType.LIVE_SR, LiveSRDataProcessor::new);
	}
}
