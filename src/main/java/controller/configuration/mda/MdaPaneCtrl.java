package controller.configuration.mda;

import basicElement.mda.summary.DimensionSummary;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import view.configuration.mda.MdaPane;

/**
 * Base of an acquisition pane's controller: its name, its place among the panes (the acquisition
 * order), whether it is used, its image count, and the listeners it registered (removed by
 * clear). T is what the pane describes (a dimension or a modifier).
 */
public abstract class MdaPaneCtrl<T> {
	private final Class<T> clazz;
	private final MdaPane view;
	private final List<MdaPaneCtrl<?>> allPaneCtrl;
	private final boolean orderable;
	private final IntegerProperty imageNb = new SimpleIntegerProperty(1);
	protected final BooleanProperty dimensionUsed = new SimpleBooleanProperty(false);
	private final StringProperty name = new SimpleStringProperty();
	private final List<Runnable> listenerRemovers = new ArrayList<>();

	protected MdaPaneCtrl(Class<T> clazz, MdaPane view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		this.clazz = clazz;
		this.view = view;
		this.allPaneCtrl = allPaneCtrl;
		this.orderable = orderable;
		allPaneCtrl.add(this);
		view.getHeader().usedProperty().bindBidirectional(dimensionUsed);
		view.getHeader().titleProperty().bind(name);
		view.getValidateBtn().setOnAction(e -> validate());
		addListener(imageNb, (obs, ov, nv) -> updateInfoPaneString(view.getHeader().infoProperty()));
		updateInfoPaneString(view.getHeader().infoProperty());
	}

	public IntegerProperty imageNbProperty() {
		return imageNb;
	}

	/** Registers the listener until clear(). */
	public <V> void addListener(ObservableValue<V> observable, ChangeListener<? super V> listener) {
		observable.addListener(listener);
		listenerRemovers.add(() -> observable.removeListener(listener));
	}

	public String getName() {
		return name.get();
	}

	public void setName(String name) {
		this.name.set(name);
	}

	public boolean isUsed() {
		return dimensionUsed.get();
	}

	/** The place of this pane in the acquisition order. */
	public int getOrder() {
		return allPaneCtrl.indexOf(this);
	}

	public MdaPane getView() {
		return view;
	}

	/** Shows what a dimension describes; here its image count. */
	protected void updateInfoPaneString(StringProperty infoPane) {
		infoPane.set(String.valueOf(imageNb.get()));
	}

	/** Loads the pane from a description. */
	public void update(T summary) {
		if (summary instanceof DimensionSummary dimension) {
			setName(dimension.getName());
			dimensionUsed.set(dimension.isUsed());
		}
		updateImpl(summary);
	}

	protected abstract void updateImpl(T summary);

	protected abstract String getDefaultName();

	/** The description of the pane; used only if both the caller and the pane use it. */
	public abstract T getSummary(boolean used, boolean saveProject);

	/** Puts the values in their valid form, then shows the error (if any) on the pane. */
	public boolean validate() {
		checkDimension();
		String error = getErrorMessage();
		view.setErrorMessage(error);
		return error == null;
	}

	public void checkDimension() {
	}

	public String getErrorMessage() {
		return null;
	}

	public abstract void reset();

	public void clear() {
		listenerRemovers.forEach(Runnable::run);
		listenerRemovers.clear();
		view.getHeader().titleProperty().unbind();
		view.getHeader().usedProperty().unbindBidirectional(dimensionUsed);
		allPaneCtrl.remove(this);
		view.clear();
	}

	@Override
	public String toString() {
		return getName() != null ? getName() : getDefaultName();
	}
}
