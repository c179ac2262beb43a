package controller.configuration.chart;

import basicElement.mda.postAcquisition.dataProcessor.NotAvailableProcessor;

import view.postAcquisition.dataProcessor.DataProcessorGeneratorNoParam;
import view.postAcquisition.dataProcessor.DataProcessorType;

/** Not available yet: its processor cannot be applied. */
public class PhasorPlotSplitDataProcessorGenerator extends DataProcessorGeneratorNoParam<NotAvailableProcessor> {

	public PhasorPlotSplitDataProcessorGenerator() {
		super(DataProcessorType.PHASOR_PLOT_SPLIT, NotAvailableProcessor::new);
	}
}
