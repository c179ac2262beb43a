/*
 * Keeps each pixel's largest value across positions, giving one image per other index.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class PositionMaxProcessor extends StackReductionProcessor {

	public PositionMaxProcessor() {
		super(IndexType.position, Reduction.MAX);
	}
}
