/*
 * Averages every pixel across positions, giving one rounded-mean image for each other index.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class PositionAverageProcessor extends StackReductionProcessor {

	public PositionAverageProcessor() {
		super(IndexType.position, Reduction.AVERAGE);
	}
}
