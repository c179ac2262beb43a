package basicElement.mda.postAcquisition.dataProcessor;

import com.gataca.LiveSRJavaWrapper;

/**
 * LiveSR: the frames of the time series reconstructed by the LiveSR library.
 */
public class LiveSRDataProcessor extends FrameReconstructionProcessor {

	@Override
	protected float[] reconstruct(float[][] frames, int width, int height) {
		return LiveSRJavaWrapper.process(frames, width, height);
	}
}
