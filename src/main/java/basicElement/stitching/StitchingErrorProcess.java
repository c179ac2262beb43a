package basicElement.stitching;

/**
 * What stitching does with tile pairs whose correlation is under the threshold: KEEP places their
 * tiles from their other links or nominal positions, INTERPOLATE replaces their offsets by the
 * average offset of the good pairs in the same direction, HIDE leaves out tiles with no good link.
 */
public enum StitchingErrorProcess {
	KEEP, INTERPOLATE, HIDE
}
