/*
 * start stores the target mosaic and a callback; it must run before apply or back. apply measures
 * the bounding box of the tile positions, lays out the grid, replaces the focus map and runs the
 * callback. back runs the callback without changing anything.
 */
package controller.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;

import java.util.ArrayList;
import java.util.List;

import view.configuration.mda.PositionPatternView;

/**
 * Makes the focus map of a mosaic a grid of N x M points spread over its tiles, at the current
 * focus.
 */
public class PositionPatternCtrl {
	private final PositionPatternView view;
	private final MosaicDimensionCtrlI ctrl;
	private MosaicElem elem;
	private Runnable onDone;

	public PositionPatternCtrl(PositionPatternView view, MosaicDimensionCtrlI ctrl) {
		this.view = view;
		this.ctrl = ctrl;
	}

	public void start(MosaicElem mosaicElem, Runnable onDone) {
		this.elem = mosaicElem;
		this.onDone = onDone;
	}

	public void apply(int xNb, int yNb) {
		AxisEditorParams axis = ctrl.getAxis();
		// The extremes start at opposite ends so that the first tile sets all four.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (PositionObj tile : elem.getPositions()) {
			double x = MosaicElem.value(tile, axis.getxAxis());
			double y = MosaicElem.value(tile, axis.getyAxis());
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		// The focus value is read from the current position; with no focus axis, the points carry
		// only x and y.
		Object focus = axis.getFocusAxis() == null ? null : DeviceUtils.createPositionObj(axis).get(axis.getFocusAxis()).getValue();
		List<PositionObj> points = new ArrayList<>();
		for (int j = 0; j < yNb; j++) {
			for (int i = 0; i < xNb; i++) {
				PositionObj point = new PositionObj();
				// For example, xNb 3 from 0 to 100 gives 0, 50 and 100, while xNb 1 gives the
				// centre, 50; a count of 0 gives no points.
				point.put(axis.getxAxis(), xNb == 1 ? (minX + maxX) / 2 : minX + (maxX - minX) * i / (xNb - 1));
				point.put(axis.getyAxis(), yNb == 1 ? (minY + maxY) / 2 : minY + (maxY - minY) * j / (yNb - 1));
				if (focus != null)
					point.put(axis.getFocusAxis(), focus);
				points.add(point);
			}
		}
		// Replaces any earlier focus map of the element.
		elem.setFocusMap(points);
		onDone.run();
	}

	public void back() {
		onDone.run();
	}
}
