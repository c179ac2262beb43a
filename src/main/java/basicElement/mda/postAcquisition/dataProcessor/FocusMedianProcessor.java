/*
 * Reduces the focus stack of each index with the MEDIAN reduction.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class FocusMedianProcessor extends StackReductionProcessor {

	public FocusMedianProcessor() {
		super(IndexType.focus, Reduction.MEDIAN);
	}
}
