/*
 * Sums each pixel over time into 16-bit output capped at 65535.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class TimeSumProcessor extends StackReductionProcessor {

	public TimeSumProcessor() {
		super(IndexType.time, Reduction.SUM);
	}
}
