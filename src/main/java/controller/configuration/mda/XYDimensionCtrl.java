package controller.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.device.SetGetDevice;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.AbstractMultiPositionsSummary;
import basicElement.mda.summary.xyDimension.XYElemData;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.collections.ListChangeListener;

import view.configuration.mda.XYDimensionView;
import view.configuration.mda.XyElemView;

/**
 * The rows (P, each wrapping an element T) of an XY dimension pane, kept in the view's list, on
 * the axes the dimension moves. S is the dimension's description.
 */
public abstract class XYDimensionCtrl<P extends XyElemView<T>, T extends XYElemData, S> extends MdaPaneCtrl<S> implements AxisProvider {
	private final XYDimensionView<P, T> view;
	private AxisEditorParams axis;
	private WellPlateHCSCtrl wellPlateCtrl;

	protected XYDimensionCtrl(Class<S> clazz, XYDimensionView<P, T> view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(clazz, view, allPaneCtrl, orderable);
		this.view = view;
		view.setCtrl(this);
		// The image count follows the rows and their active switch.
		InvalidationListener activeListener = obs -> refreshImageNumber();
		view.getData().addListener((ListChangeListener<P>) c -> {
			while (c.next()) {
				c.getRemoved().forEach(elem -> elem.activeProperty().removeListener(activeListener));
				c.getAddedSubList().forEach(elem -> elem.activeProperty().addListener(activeListener));
			}
			refreshImageNumber();
		});
		setAxis(DeviceUtils.getDefaultAxis());
		view.switchToTableView();
	}

	protected abstract void refreshImageNumber();

	/** The new row for the "add" button, or null when none can be made. */
	protected abstract P createNewElem();

	public abstract void cancelGrid();

	public abstract List<SetGetDevice> getAxisList();

	public Iterable<P> getPoints() {
		return view.getData();
	}

	public void addNewElem() {
		P elem = createNewElem();
		if (elem != null)
			view.getData().add(elem);
	}

	public void addData(List<P> elems) {
		view.getData().addAll(elems);
	}

	public void addData(int index, P elem) {
		view.getData().add(index, elem);
	}

	public int indexOfData(P elem) {
		return view.getData().indexOf(elem);
	}

	public void remove(P elem) {
		view.getData().remove(elem);
		elem.clear();
	}

	public void removeAll() {
		List<P> elems = new ArrayList<>(view.getData());
		view.getData().clear();
		elems.forEach(P::clear);
	}

	@Override
	public AxisEditorParams getAxis() {
		return axis;
	}

	public void setAxis(AxisEditorParams axis) {
		this.axis = axis;
		view.updateAxis(axis);
		view.updateColumns();
	}

	public void setWellPlateCtrl(WellPlateHCSCtrl wellPlateCtrl) {
		this.wellPlateCtrl = wellPlateCtrl;
	}

	/** Takes the axes and the move strategy of a position list. */
	@Override
	protected void updateImpl(S summary) {
		if (summary instanceof AbstractMultiPositionsSummary positions) {
			if (positions.getAxis() != null)
				setAxis(positions.getAxis());
			view.setXyMoveStrategy(positions.getMoveStrategy());
		}
	}

	@Override
	public void reset() {
		removeAll();
	}

	@Override
	public void clear() {
		removeAll();
		super.clear();
	}
}
