/*
 * Controller of the time-lapse pane, which builds its TimeSummary from the pane's point count,
 * order, interval and burst-mode switch.
 */
package controller.configuration.mda;

import basicElement.mda.summary.TimeSummary;

import java.util.List;

import view.configuration.mda.TimeView;

/**
 * The time-lapse pane's controller.
 */
public class TimeCtrl extends AbstractTimeCtrl<TimeSummary> {

	public TimeCtrl(TimeView time, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(TimeSummary.class, time, allPaneCtrl, orderable);
		// Starts the pane under its default name.
		setName(getDefaultName());
	}

	@Override
	public TimeSummary getSummary(boolean used, boolean saveProject) {
		// The summary counts as used only when the caller asks and the pane itself is used.
		return new TimeSummary(getName(), getPointNumber(), getOrder(), getInterval(), used && isUsed(), time.burstMode.isSelected());
	}
}
