/*
 * Takes each pixel's median over time; an even count rounds the mean of both middle values.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class TimeMedianProcessor extends StackReductionProcessor {

	public TimeMedianProcessor() {
		super(IndexType.time, Reduction.MEDIAN);
	}
}
