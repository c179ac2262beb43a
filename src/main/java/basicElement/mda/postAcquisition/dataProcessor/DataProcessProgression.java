package basicElement.mda.postAcquisition.dataProcessor;

/**
 * Told how far the computation of an output image has gone, from 0 to 1.
 */
@FunctionalInterface
public interface DataProcessProgression {
	void updateProgress(int outputIndex, double progress);
}
