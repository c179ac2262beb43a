/*
 * Gives each pixel's rounded population standard deviation across positions, once every position
 * image has arrived.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class PositionStandardDeviationProcessor extends StackReductionProcessor {

	public PositionStandardDeviationProcessor() {
		super(IndexType.position, Reduction.STANDARD_DEVIATION);
	}
}
