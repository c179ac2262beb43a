package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.NotAvailableProcessor;

/** Not available yet: its processor cannot be applied. */
public class RimeoDataProcessorGenerator extends DataProcessorGeneratorNoParam<NotAvailableProcessor> {

	public RimeoDataProcessorGenerator() {
		super(DataProcessorType.FAST_RIM, NotAvailableProcessor::new);
	}
}
