package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.List;

/**
 * Reconstructs one image from the frames of the time series (each other index keeps its image),
 * with the pixel type of the frames.
 */
public abstract class FrameReconstructionProcessor extends StackReductionProcessor {

	protected FrameReconstructionProcessor() {
		super(IndexType.time, null);
	}

	protected abstract float[] reconstruct(float[][] frames, int width, int height);

	@Override
	public ImageData reduce(List<MdaImage> sources) {
		float[][] frames = new float[sources.size()][];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = toFloats(sources.get(i).getData());
		}
		ImageData first = sources.get(0).getData();
		return toImage(reconstruct(frames, first.getWidth(), first.getHeight()), first);
	}

	static float[] toFloats(ImageData data) {
		int[] values = data.getIntValues();
		float[] res = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			res[i] = values[i];
		}
		return res;
	}

	/** Rounded, in the size and pixel type of the model. */
	static ImageData toImage(float[] values, ImageData model) {
		int[] res = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			res[i] = Math.round(values[i]);
		}
		return GrayImageData.of(res, model.getWidth(), model.getHeight(), Math.min(model.getPixelSize(), 2), model.getBitDepth());
	}
}
