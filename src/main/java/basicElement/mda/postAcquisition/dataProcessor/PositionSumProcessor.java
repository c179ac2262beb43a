/*
 * Adds each pixel over positions into 16-bit output that is capped at 65535.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class PositionSumProcessor extends StackReductionProcessor {

	public PositionSumProcessor() {
		super(IndexType.position, Reduction.SUM);
	}
}
