package basicElement.mda.summary;

/**
 * How the shift between an image and its reference is measured: phase correlation (normalised
 * cross-power spectrum, sharp peaks) or plain cross-correlation.
 */
public enum StabilisationAlgoType {
	PHASE_CORRELATION, CROSS_CORRELATION
}
