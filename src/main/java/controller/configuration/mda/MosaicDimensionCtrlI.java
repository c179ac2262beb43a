package controller.configuration.mda;

import basicElement.mda.summary.xyDimension.MosaicElem;

/**
 * What the mosaic editors (element, focus map, position pattern) report back to the pane or table
 * that opened them.
 */
public interface MosaicDimensionCtrlI extends AxisProvider {
	void confirmMosaicElemEdition(MosaicElem mosaicElem, boolean overwrite);

	void cancelMosaicElemEdition();

	void startFocusMapEdition(MosaicElem mosaicElem);

	void confirmFocusMap(MosaicElem mosaicElem);

	void cancelFocusMapEdition();

	void startPatternEdition(MosaicElem mosaicElem);
}
