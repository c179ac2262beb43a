package basicElement.mda.summary.xyDimension;

/**
 * How the stage goes from one XY point to the next.
 */
public enum XyMoveStrategyType {
	Fastest, XYSplit
}
