package basicElement.mda.summary.xyDimension;

/**
 * An element of an XY dimension (a position, a tile set): its tag, its group and whether it is
 * taken.
 */
public interface XYElemData {
	String getTag();

	String getGroupName();

	boolean isActive();
}
