package controller.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;

/**
 * Gives the stage and focus axes a dimension moves.
 */
public interface AxisProvider {
	AxisEditorParams getAxis();
}
