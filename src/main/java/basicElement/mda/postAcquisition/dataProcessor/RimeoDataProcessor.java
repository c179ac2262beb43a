package basicElement.mda.postAcquisition.dataProcessor;

import com.optice.rimeo.DagParam;
import com.optice.rimeo.RimeoReconstruction;

/**
 * RIM: the speckle frames of the time series reconstructed by the RIM library with the parameters
 * of the chosen algorithm.
 */
public class RimeoDataProcessor extends FrameReconstructionProcessor {
	private final DagParam param;

	public RimeoDataProcessor(DagParam param) {
		this.param = param;
	}

	@Override
	protected float[] reconstruct(float[][] frames, int width, int height) {
		return RimeoReconstruction.reconstruct(param, frames, width, height);
	}
}
