/*
 * Reduces the focus stack of each index with the AVERAGE reduction.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class FocusAverageProcessor extends StackReductionProcessor {

	public FocusAverageProcessor() {
		super(IndexType.focus, Reduction.AVERAGE);
	}
}
