package basicElement.mda.summary.xyDimension;

import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.roi.PointDouble;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A set of tiles of one camera field each, overlapping by a fraction of the field, taken in the
 * order of its path mode. The tiles' focus is the mosaic's own, or that of the nearest point of its
 * focus map. The tile positions are computed on the mosaic's axes and calibration, and kept until
 * reset().
 */
public abstract class MosaicElem implements XYElemData, Cloneable {
	private String tag;
	private String groupName;
	private boolean active = true;
	private double overlapBase = 0.1;
	private boolean overlapOptimized;
	private boolean continuousAcquisition;
	private MosaicPathMode pathMode = MosaicPathMode.READ;
	private AxisEditorParams axis;
	private MosaicCalibration mosaicCalib = MosaicCalibration.IDENTITY_CALIBRATION;
	private ContinuousAcqCalibration continuousAcqCalib = ContinuousAcqCalibration.DEFAULT_CALIB;
	protected double tileWidth = 1;
	protected double tileHeight = 1;
	private List<PositionObj> focusMap = new ArrayList<>();
	private List<PositionObj> positions;

	public abstract int getXTileNb();

	public abstract int getYTileNb();

	/** The stage offset of tile (x, y) from the mosaic's reference point, before calibration. */
	protected abstract PointDouble getTileOffset(int x, int y);

	/** The mosaic's reference point (x, y) and focus. */
	protected abstract double[] getReference();

	public int getPositionNb() {
		return getXTileNb() * getYTileNb();
	}

	/** The tiles, in path order. */
	public List<PositionObj> getPositions() {
		if (positions == null) {
			AxisEditorParams ax = getAxis();
			double[] ref = getReference();
			positions = new ArrayList<>();
			for (int[] tile : pathMode.order(getXTileNb(), getYTileNb())) {
				PointDouble offset = getTileOffset(tile[0], tile[1]);
				PointDouble stageOffset = mosaicCalib.convert(offset.getX(), offset.getY());
				double x = ref[0] + stageOffset.getX();
				double y = ref[1] + stageOffset.getY();
				PositionObj position = new PositionObj(groupName, tag, Map.of(), null, true);
				position.put(ax.getxAxis(), x);
				position.put(ax.getyAxis(), y);
				double z = getFocus(x, y, ref[2]);
				if (ax.getFocusAxis() != null && !Double.isNaN(z))
					position.put(ax.getFocusAxis(), z);
				positions.add(position);
			}
		}
		return positions;
	}

	private double getFocus(double x, double y, double defaultFocus) {
		AxisEditorParams ax = getAxis();
		double best = Double.MAX_VALUE;
		double focus = defaultFocus;
		for (PositionObj point : focusMap) {
			double dx = value(point, ax.getxAxis()) - x;
			double dy = value(point, ax.getyAxis()) - y;
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				focus = value(point, ax.getFocusAxis());
			}
		}
		return focus;
	}

	public static double value(PositionObj position, SubDeviceId id) {
		ChannelElement element = position.get(id);
		return element == null ? Double.NaN : ((Number) element.getValue()).doubleValue();
	}

	/** Forgets the computed tiles (after a change of the mosaic). */
	public void reset() {
		positions = null;
	}

	@Override
	public MosaicElem clone() {
		try {
			MosaicElem clone = (MosaicElem) super.clone();
			clone.focusMap = new ArrayList<>(focusMap);
			clone.positions = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
		reset();
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
		reset();
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public double getOverlapX() {
		return overlapBase;
	}

	public double getOverlapY() {
		return overlapBase;
	}

	/** The overlap between neighbouring tiles, as a fraction of the field. */
	public double getOverlapBase() {
		return overlapBase;
	}

	public void setOverlapBase(double overlapBase) {
		this.overlapBase = overlapBase;
		reset();
	}

	public void setOverlapOptimized(boolean overlapOptimized) {
		this.overlapOptimized = overlapOptimized;
	}

	public boolean isContinuousAcquisition() {
		return continuousAcquisition;
	}

	public void setContinuousAcquisition(boolean continuousAcquisition) {
		this.continuousAcquisition = continuousAcquisition;
	}

	public MosaicPathMode getPathMode() {
		return pathMode;
	}

	public void setPathMode(MosaicPathMode pathMode) {
		this.pathMode = pathMode;
		reset();
	}

	/** The axes of the tiles; the default axes until set. */
	public AxisEditorParams getAxis() {
		return axis != null ? axis : DeviceUtils.getDefaultAxis();
	}

	public void setAxis(AxisEditorParams axis) {
		this.axis = axis;
		reset();
	}

	public void setCalibrations(MosaicCalibration mosaicCalib, ContinuousAcqCalibration continuousAcqCalib) {
		this.mosaicCalib = mosaicCalib;
		this.continuousAcqCalib = continuousAcqCalib;
		reset();
	}

	/** The size of one tile (the camera field) in stage units. */
	public void setTileSize(double tileWidth, double tileHeight) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		reset();
	}

	/** Points (x, y, focus) whose focus the nearest tiles take; empty: the mosaic's own focus. */
	public List<PositionObj> getFocusMap() {
		return focusMap;
	}

	public void setFocusMap(List<PositionObj> focusMap) {
		this.focusMap = new ArrayList<>(focusMap);
		reset();
	}
}
