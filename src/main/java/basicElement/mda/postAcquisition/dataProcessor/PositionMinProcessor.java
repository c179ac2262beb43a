/*
 * Keeps each pixel's smallest value across positions, giving one image per other index.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class PositionMinProcessor extends StackReductionProcessor {

	public PositionMinProcessor() {
		super(IndexType.position, Reduction.MIN);
	}
}
