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
	 * The scan settings come first: "InterpolationSize" (the mode's interpoint distance, when it has
	 * one) and "DensityIndex" (the mode's). Then the shape: an ellipse gives "EllipseFull" over the
	 * box of its two corners, one point gives "Point", more points are each added with
	 * "AddPointToPointListRoi", then turned into the ROI shape with "AddPointListToRoi". The
	 * calibration index tells the scanner how to convert the points.
	 */
	protected static RoiIldaFunctionList createShapeFunctions(IldaMode mode, boolean ellipse, List<PointInt> points, int calibIndex) {
		RoiIldaFunctionList list = new RoiIldaFunctionList();
		if (mode.getInterpointDistanceDeviceId() != null) {
			list.add(new RoiFrapFunction("InterpolationSize", "value", mode.getInterpointDistanceValue()));
		}
		list.add(new RoiFrapFunction("DensityIndex", "value", mode.getDensityIndex()));
		if (ellipse) {
			PointInt a = points.get(0);
			PointInt b = points.get(1);
			RoiFrapFunction fct = new RoiFrapFunction("EllipseFull", 5);
			fct.add("x", Math.min(a.x, b.x));
			fct.add("y", Math.min(a.y, b.y));
			fct.add("width", Math.abs(b.x - a.x));
			fct.add("height", Math.abs(b.y - a.y));
			fct.add("calibIndex", calibIndex);
			list.add(fct);
		} else if (points.size() == 1) {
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
