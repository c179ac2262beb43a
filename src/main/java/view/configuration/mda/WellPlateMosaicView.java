package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;

import com.inscoper.utils.fx.pane.ExternalParameterViewContainer;

/**
 * The well-plate screen of the tiling pane, on the pane's axes.
 */
public class WellPlateMosaicView extends WellPlateDimensionView {
	private AxisEditorParams axis;

	public WellPlateMosaicView(ExternalParameterViewContainer parameterContainer) {
	}

	public void setAxis(AxisEditorParams axis) {
		this.axis = axis;
	}
}
