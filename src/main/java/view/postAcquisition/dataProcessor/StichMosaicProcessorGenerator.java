package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.NotAvailableProcessor;

/** Not available yet: its processor cannot be applied. */
public class StichMosaicProcessorGenerator extends DataProcessorGeneratorNoParam<NotAvailableProcessor> {

	public StichMosaicProcessorGenerator() {
		super(DataProcessorType.STITCH_TILING, NotAvailableProcessor::new);
	}
}
