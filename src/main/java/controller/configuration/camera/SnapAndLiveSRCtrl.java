package controller.configuration.camera;

import basicElement.mda.postAcquisition.dataProcessor.FrameReconstructionProcessor;
import basicElement.mda.postAcquisition.dataProcessor.LiveSRDataProcessor;

/**
 * Live of the LiveSR module (licensed option); created only when FeaturesManager makes it available.
 * The frames are shown reconstructed by LiveSR.
 */
public class SnapAndLiveSRCtrl extends SnapAndLiveFramesCtrl {
	private final LiveSRDataProcessor processor = new LiveSRDataProcessor();

	@Override
	protected FrameReconstructionProcessor getProcessor() {
		return processor;
	}

	@Override
	public String getId() {
		return "LiveSR";
	}
}
