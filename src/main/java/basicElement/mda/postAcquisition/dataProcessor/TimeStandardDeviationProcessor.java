/*
 * Gives each pixel's rounded population standard deviation over time, computed after every time
 * point arrives.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class TimeStandardDeviationProcessor extends StackReductionProcessor {

	public TimeStandardDeviationProcessor() {
		super(IndexType.time, Reduction.STANDARD_DEVIATION);
	}
}
