/*
 * Reduces the focus stack of each index with the SUM reduction.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class FocusSumProcessor extends StackReductionProcessor {

	public FocusSumProcessor() {
		super(IndexType.focus, Reduction.SUM);
	}
}
