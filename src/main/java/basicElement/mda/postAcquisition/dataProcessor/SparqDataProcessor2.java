/*
 * Restores each image on its own with the SPARQ library. The pixels are converted to floats and
 * passed with the image size and the seven parameters. The float result is turned back into image
 * data, with the source data given as the model.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.inscoper.sparq.SparqLibrary;

/**
 * SPARQ restoration of each image by the SPARQ library with the parameters.
 */
public class SparqDataProcessor2 extends ImageDataProcessor {
	private final SparqDataProcessorParameter param;

	public SparqDataProcessor2(SparqDataProcessorParameter param) {
		this.param = param;
	}

	@Override
	protected ImageData process(MdaImage image) {
		ImageData data = image.getData();
		float[] res = SparqLibrary.restore(FrameReconstructionProcessor.toFloats(data), data.getWidth(), data.getHeight(), param.getnGuardband(),
				param.getWaveletGaussiansRatio(), param.getTargetThickness(), param.getnCorrect(), param.getCameraGain(), param.getReadoutNoise(),
				param.getfScaleFactor());
		return FrameReconstructionProcessor.toImage(res, data);
	}
}
