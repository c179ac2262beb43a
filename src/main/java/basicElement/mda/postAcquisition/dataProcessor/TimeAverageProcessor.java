/*
 * Averages each pixel over time points, giving one rounded-mean image per other index.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class TimeAverageProcessor extends StackReductionProcessor {

	public TimeAverageProcessor() {
		super(IndexType.time, Reduction.AVERAGE);
	}
}
