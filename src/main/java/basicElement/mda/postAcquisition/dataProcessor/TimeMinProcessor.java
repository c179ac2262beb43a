/*
 * Keeps each pixel's smallest value over time, one image per other index.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class TimeMinProcessor extends StackReductionProcessor {

	public TimeMinProcessor() {
		super(IndexType.time, Reduction.MIN);
	}
}
