package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessor2;

import java.util.function.Supplier;

/** Not available yet: its processor cannot be applied. */
public class SparqProcessorGenerator extends DataProcessorGeneratorNoParam<SparqDataProcessor2> {

	public SparqProcessorGenerator(Supplier<SparqDataProcessor2> ctor) {
		super(DataProcessorType.SPARQ2, ctor);
	}
}
