/*
 * Takes each pixel's median across positions; with an even count, the rounded mean of both middle
 * values.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class PositionMedianProcessor extends StackReductionProcessor {

	public PositionMedianProcessor() {
		super(IndexType.position, Reduction.MEDIAN);
	}
}
