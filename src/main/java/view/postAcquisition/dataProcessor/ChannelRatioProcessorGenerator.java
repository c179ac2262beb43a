package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.NotAvailableProcessor;

/** Not available yet: its processor cannot be applied. */
public class ChannelRatioProcessorGenerator extends DataProcessorGeneratorNoParam<NotAvailableProcessor> {

	public ChannelRatioProcessorGenerator() {
		super(DataProcessorType.CHANNEL_RATIO, NotAvailableProcessor::new);
	}
}
