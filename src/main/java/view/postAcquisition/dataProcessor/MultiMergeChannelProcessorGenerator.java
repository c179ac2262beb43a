package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.NotAvailableProcessor;

/** Not available yet: its processor cannot be applied. */
public class MultiMergeChannelProcessorGenerator extends DataProcessorGeneratorNoParam<NotAvailableProcessor> {

	public MultiMergeChannelProcessorGenerator() {
		super(DataProcessorType.MULTI_CHANNEL_MERGE, NotAvailableProcessor::new);
	}
}
