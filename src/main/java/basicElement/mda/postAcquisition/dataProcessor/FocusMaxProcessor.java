/*
 * Reduces the focus stack of each index with the MAX reduction.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class FocusMaxProcessor extends StackReductionProcessor {

	public FocusMaxProcessor() {
		super(IndexType.focus, Reduction.MAX);
	}
}
