/*
 * Makes RAW_DATA processors through the no-argument RawDataProcessor constructor, with no
 * parameters to save or edit.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.RawDataProcessor;

public class RawDataProcessorGenerator extends DataProcessorGeneratorNoParam<RawDataProcessor> {

	public RawDataProcessorGenerator() {
		super(DataProcessorType.RAW_DATA, RawDataProcessor::new);
	}
}
