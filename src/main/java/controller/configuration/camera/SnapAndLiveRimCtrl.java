package controller.configuration.camera;

import basicElement.mda.postAcquisition.dataProcessor.FrameReconstructionProcessor;
import basicElement.mda.postAcquisition.dataProcessor.RimeoDataProcessor;

import com.optice.rimeo.FastRimParam;

/**
 * Live of the RIM module (licensed option); created only when FeaturesManager makes it available.
 * The speckle frames are shown reconstructed by the fast RIM algorithm.
 */
public class SnapAndLiveRimCtrl extends SnapAndLiveFramesCtrl {
	private final RimeoDataProcessor processor = new RimeoDataProcessor(new FastRimParam());

	@Override
	protected FrameReconstructionProcessor getProcessor() {
		return processor;
	}

	@Override
	public String getId() {
		return "Rim";
	}
}
