/*
 * Reduces the focus stack of each index with the STANDARD_DEVIATION reduction.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class FocusStandardDeviationProcessor extends StackReductionProcessor {

	public FocusStandardDeviationProcessor() {
		super(IndexType.focus, Reduction.STANDARD_DEVIATION);
	}
}
