package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessorMultiAllInOne;
import basicElement.mda.postAcquisition.imageData.ImageData;

/**
 * One output of an all-in-one processing: its data is set by the processor once every source has
 * arrived.
 */
public class GenericStackImageMultiAllInOne extends GenericStackImage<StackDataProcessorMultiAllInOne> {

	public GenericStackImageMultiAllInOne(StackDataProcessorMultiAllInOne processor, int stackSize, ImageIndex index) {
		super(processor, stackSize, index);
	}

	@Override
	protected ImageData computeImageData() {
		return data;
	}
}
