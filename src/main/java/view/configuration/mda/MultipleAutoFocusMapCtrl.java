/*
 * start gathers the XY points of the tiles of every active mosaic row and pairs each list with the
 * current focus position as its stack centre. It then hands all the lists to one
 * AutoFocusMapAcquisition, which is created on the first start and reused. The acquisition fills
 * the third part of each triple; only after a full run do those positions become each mosaic's
 * focus map, and the rows are updated with them. The view's running flag is set before the run and
 * cleared when it ends, whether or not it completed.
 */
package view.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointDouble;

import controller.TabSelecterCtrl;
import controller.configuration.mda.AutoFocusMapAcquisition;
import controller.configuration.mda.MosaicDimensionCtrlI;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.List;

import utils.DataContainer;
import utils.Triple;

/**
 * Focus map of the active mosaics of a table: a z-stack around the current focus on each tile, the
 * sharpest plane of each becoming a point of the mosaic's focus map.
 */
public class MultipleAutoFocusMapCtrl<P extends DataContainer<MosaicElem>> {
	private final MultipleAutoFocusMapView<P> view;
	private final MosaicDimensionCtrlI ctrl;
	private ImageDisplayerBaseCtrl displayer;
	private AutoFocusMapAcquisition acquisition;

	public MultipleAutoFocusMapCtrl(MultipleAutoFocusMapView<P> view, MosaicDimensionCtrlI ctrl) {
		this.view = view;
		this.ctrl = ctrl;
	}

	public void setImageDisplayer(ImageDisplayerBaseCtrl displayer) {
		this.displayer = displayer;
	}

	public void start(double step, int stackSize) {
		// The displayer is captured when the acquisition is first created, so setImageDisplayer
		// must come before the first start.
		if (acquisition == null) {
			acquisition = new AutoFocusMapAcquisition(displayer, ctrl);
			acquisition.setProgressUpdater(view::setProgress);
		}
		AxisEditorParams axis = ctrl.getAxis();
		// One centre, the focus axis value of the current position, is used for every mosaic.
		double center = MosaicElem.value(DeviceUtils.createPositionObj(axis), axis.getFocusAxis());
		List<P> rows = new ArrayList<>();
		List<MosaicElem> elems = new ArrayList<>();
		List<Triple<Double, List<PointDouble>, List<PositionObj>>> inOut = new ArrayList<>();
		for (P row : view.getItems()) {
			MosaicElem elem = row.getData();
			if (!elem.isActive())
				continue;
			List<PointDouble> points = new ArrayList<>();
			for (PositionObj tile : elem.getPositions())
				points.add(new PointDouble(MosaicElem.value(tile, axis.getxAxis()), MosaicElem.value(tile, axis.getyAxis())));
			rows.add(row);
			elems.add(elem);
			// Index i of inOut matches index i of rows and elems; the empty third list receives
			// that mosaic's results.
			inOut.add(new Triple<>(center, points, new ArrayList<>()));
		}
		// Uses the current preset channel from the settings controller.
		acquisition.setParameter(step, stackSize, TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel(), null);
		acquisition.setOnEnded(fullRun -> {
			// After an interrupted run, the focus maps are left unchanged and only the running
			// flag is reset.
			if (fullRun) {
				for (int i = 0; i < rows.size(); i++) {
					elems.get(i).setFocusMap(inOut.get(i).getThird());
					// setData is called again so the row takes the element with its new focus map.
					rows.get(i).setData(elems.get(i));
				}
			}
			view.setRunning(false);
		});
		view.setRunning(true);
		acquisition.start(inOut);
	}

	public void stop() {
		if (acquisition != null)
			acquisition.stopAutoFocusMap();
	}

	public void clear() {
		// clear stops only a running acquisition, while stop calls stopAutoFocusMap whenever an
		// acquisition exists.
		if (acquisition != null && acquisition.isRunning())
			acquisition.stopAutoFocusMap();
	}
}
