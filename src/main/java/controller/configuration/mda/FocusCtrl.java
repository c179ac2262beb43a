/*
 * Builds the z-stack description from the device, limits and step held by its base controller,
 * plus the stack options chosen in the view.
 */
package controller.configuration.mda;

import basicElement.mda.summary.FocusSummary;

import com.inscoper.api.SubDeviceId;

import java.util.List;

import view.configuration.mda.DeviceMinMaxDimensionView;
import view.configuration.mda.StackReferenceMode;

/**
 * The z-stack pane's controller: a stack of the focus device.
 */
public class FocusCtrl extends AbstractDeviceMinMaxDimensionCtrl<FocusSummary> {

	public FocusCtrl(SubDeviceId focusId, DeviceMinMaxDimensionView view, List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(FocusSummary.class, focusId, view, allPaneCtrl, mdaGlobalCtrl, orderable);
	}

	@Override
	public FocusSummary getSummary(boolean used, boolean saveProject) {
		// Used only if both the caller and the pane use it.
		FocusSummary summary = new FocusSummary(getName(), getOrder(), used && isUsed(), getDeviceId(), getMin(), getMax(), getStep());
		// Using min and max gives TOP_AND_BOTTOM; otherwise the stack is referenced to its CENTER.
		summary.setReferenceMode(view.useMinMax() ? StackReferenceMode.TOP_AND_BOTTOM : StackReferenceMode.CENTER);
		summary.setCenterFirst(view.isCenterFirst());
		summary.setStackOrderMode(view.getStackOrderMode());
		return summary;
	}
}
