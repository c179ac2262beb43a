package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.NotAvailableProcessor;

/** Not available yet: its processor cannot be applied. */
public class LiveSRDataProcessorGenerator extends DataProcessorGeneratorNoParam<NotAvailableProcessor> {

	public LiveSRDataProcessorGenerator() {
		super(DataProcessorType.LIVE_SR, NotAvailableProcessor::new);
	}
}
