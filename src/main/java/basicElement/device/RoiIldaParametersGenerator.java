package basicElement.device;

import basicElement.roi.PointInt;

import java.util.List;

/**
 * Turns one ROI into the ILDA functions that draw it. Two generators drawing the same functions
 * are equal, so a ROI already loaded in the scanner is reused.
 */
public abstract class RoiIldaParametersGenerator {

	private RoiIldaFunctionList fctList;

	protected abstract RoiIldaFunctionList createRoiFctList();

	public final synchronized RoiIldaFunctionList generateRoiFctList() {
		if (fctList == null) {
			fctList = createRoiFctList();
		}
		return fctList;
	}

	/**
	 * One point gives "Point"; more points are each added with "AddPointToPointListRoi", then
	 * turned into the ROI shape with "AddPointListToRoi". The calibration index tells the scanner
	 * how to convert the points.
	 */
	protected static RoiIldaFunctionList createShapeFunctions(List<PointInt> points, int calibIndex) {
		RoiIldaFunctionList list = new RoiIldaFunctionList();
		if (points.size() == 1) {
			RoiFrapFunction point = new RoiFrapFunction("Point", 3);
			point.add("x", points.get(0).getX());
			point.add("y", points.get(0).getY());
			point.add("calibIndex", calibIndex);
			list.add(point);
		} else {
			for (PointInt p : points) {
				RoiFrapFunction point = new RoiFrapFunction("AddPointToPointListRoi", 2);
				point.add("x", p.getX());
				point.add("y", p.getY());
				list.add(point);
			}
			list.add(new RoiFrapFunction("AddPointListToRoi", "calibIndex", calibIndex));
		}
		return list;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass()
				&& generateRoiFctList().equals(((RoiIldaParametersGenerator) obj).generateRoiFctList());
	}

	@Override
	public int hashCode() {
		return generateRoiFctList().hashCode();
	}
}
