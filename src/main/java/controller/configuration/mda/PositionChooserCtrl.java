package controller.configuration.mda;

import view.configuration.mda.PositionChooserView;
import view.configuration.mda.StagePoint;

/**
 * Picks one of the positions of a multi-position pane and moves the stage there.
 */
public class PositionChooserCtrl {
	private final AbstractMultiPositionsCtrl positionsCtrl;

	public PositionChooserCtrl(AbstractMultiPositionsCtrl positionsCtrl, PositionChooserView view) {
		this.positionsCtrl = positionsCtrl;
	}

	public Iterable<StagePoint> getPoints() {
		return positionsCtrl.getPoints();
	}

	public void choose(StagePoint point) {
		if (point != null)
			positionsCtrl.moveTo(point);
	}
}
