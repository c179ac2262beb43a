package controller.configuration.mda;

import view.configuration.mda.WellPlateDimensionView;

/**
 * The well-plate screen of an XY dimension pane; leaving it goes back to the dimension's table.
 */
public class WellPlateHCSCtrl {
	private final WellPlateDimensionView view;
	private final XYDimensionCtrl<?, ?, ?> xyCtrl;

	public WellPlateHCSCtrl(WellPlateDimensionView view, XYDimensionCtrl<?, ?, ?> xyCtrl) {
		this.view = view;
		this.xyCtrl = xyCtrl;
	}

	public void cancel() {
		view.clear();
		xyCtrl.cancelGrid();
	}
}
