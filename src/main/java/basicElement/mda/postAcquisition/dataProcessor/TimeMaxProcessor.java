/*
 * Keeps each pixel's largest value over time, one image per other index.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class TimeMaxProcessor extends StackReductionProcessor {

	public TimeMaxProcessor() {
		super(IndexType.time, Reduction.MAX);
	}
}
