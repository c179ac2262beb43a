package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.summary.xyDimension.MosaicElem;

import controller.configuration.mda.MosaicDimensionCtrlI;

import javafx.scene.Node;

/**
 * Editor of one mosaic element; it reports the edited element to its controller.
 */
public interface MosaicElemEditView {
	void setMosaicElem(MosaicElem mosaicElem);

	Node getNode();

	void setCtrl(MosaicDimensionCtrlI ctrl);

	void setAxis(AxisEditorParams axis);

	void clear();

	FocusMapCreatorView getFocusMapCreator();
}
