/*
 * Reduces the focus stack of each index with the MIN reduction.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class FocusMinProcessor extends StackReductionProcessor {

	public FocusMinProcessor() {
		super(IndexType.focus, Reduction.MIN);
	}
}
