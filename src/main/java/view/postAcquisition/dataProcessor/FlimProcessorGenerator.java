package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.NotAvailableProcessor;

/** Not available yet: its processor cannot be applied. */
public class FlimProcessorGenerator extends DataProcessorGeneratorNoParam<NotAvailableProcessor> {

	public FlimProcessorGenerator() {
		super(DataProcessorType.FLIM, NotAvailableProcessor::new);
	}
}
