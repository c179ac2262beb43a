package controller.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.summary.xyDimension.MosaicElem;

import java.util.List;

/**
 * Edits the focus map of a copy of a mosaic: points added at the current stage position (x, y,
 * focus), or a pattern of points; confirming gives the copy back to the mosaic's controller.
 */
public class MosaicFocusMapCtrl {
	private final MosaicDimensionCtrlI ctrl;
	private final FocusMapCreatorView view;
	private MosaicElem elem;

	public MosaicFocusMapCtrl(MosaicDimensionCtrlI ctrl, FocusMapCreatorView view) {
		this.ctrl = ctrl;
		this.view = view;
	}

	public void startCalibration(MosaicElem mosaicElem) {
		elem = mosaicElem.clone();
		refresh();
	}

	/** Shows the points of the edited mosaic. */
	public void refresh() {
		if (elem != null)
			view.setPoints(elem.getFocusMap());
	}

	public void addCurrentPosition() {
		elem.getFocusMap().add(DeviceUtils.updateAndCreatePositionObj(ctrl.getAxis()));
		elem.reset();
		refresh();
	}

	public void removeAll() {
		elem.setFocusMap(List.of());
		refresh();
	}

	public void startPattern() {
		ctrl.startPatternEdition(elem);
	}

	public void confirm() {
		ctrl.confirmFocusMap(elem.clone());
	}

	public void cancel() {
		ctrl.cancelFocusMapEdition();
	}
}
