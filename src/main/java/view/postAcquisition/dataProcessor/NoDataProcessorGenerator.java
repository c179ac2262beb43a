/*
 * Makes NO_PROCESSOR processors through the no-argument NoDataProcessor constructor, with no
 * parameters to save or edit.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.NoDataProcessor;

public class NoDataProcessorGenerator extends DataProcessorGeneratorNoParam<NoDataProcessor> {

	public NoDataProcessorGenerator() {
		super(DataProcessorType.NO_PROCESSOR, NoDataProcessor::new);
	}
}
