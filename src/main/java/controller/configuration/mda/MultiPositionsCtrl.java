/*
 * Sets up the multi-position pane with its default name and position chooser. It builds the
 * summary from the data of every stage point, in table order, with the pane's axis and its xy move
 * strategy.
 */
package controller.configuration.mda;

import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import java.util.ArrayList;
import java.util.List;

import view.configuration.mda.MultiPositionsView;
import view.configuration.mda.StagePoint;

/**
 * The multi-position pane's controller.
 */
public class MultiPositionsCtrl extends AbstractMultiPositionsCtrl {
	private final MultiPositionsView view;

	public MultiPositionsCtrl(MultiPositionsView view, ChannelDimensionCtrl channels, List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(view, channels, allPaneCtrl, mdaGlobalCtrl, orderable);
		this.view = view;
		setName(getDefaultName());
		// Called after the name is set, once the base controller is built.
		initPositionChooser();
	}

	@Override
	public MultiPositionsSummary getSummary(boolean used, boolean saveProject) {
		List<PositionObj> positions = new ArrayList<>();
		for (StagePoint point : getPoints())
			positions.add(point.getData());
		// Used only if both the caller and the pane use it.
		MultiPositionsSummary summary = new MultiPositionsSummary(getName(), getOrder(), positions, used && isUsed());
		summary.setAxis(getAxis());
		summary.setMoveStrategy(view.getXyMoveStrategy());
		return summary;
	}
}
