package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

/**
 * First step of the SPARQ processing: the frames of the time series averaged into one.
 */
public class SparqAverageDataProcessor extends StackReductionProcessor {

	public SparqAverageDataProcessor() {
		super(IndexType.time, Reduction.AVERAGE);
	}
}
