package basicElement.mda.summary;

import basicElement.mda.postAcquisition.MdaImage;

import java.util.function.ToDoubleFunction;

/**
 * Scores the images of a focus stack and keeps the parameters of the best scored one (the
 * sharpest plane). reset() starts a new stack.
 */
public class AutofocusProcess {
	private final ToDoubleFunction<MdaImage> score;
	private ImageParameters bestImageParameters;
	private double bestScore;

	public AutofocusProcess(ToDoubleFunction<MdaImage> score) {
		this.score = score;
		reset();
	}

	public void reset() {
		bestImageParameters = null;
		bestScore = Double.NEGATIVE_INFINITY;
	}

	public void processImage(ImageParameters params, MdaImage image) {
		double value = score.applyAsDouble(image);
		if (value > bestScore) {
			bestScore = value;
			bestImageParameters = params;
		}
	}

	public ImageParameters getBestImageParameters() {
		return bestImageParameters;
	}
}
