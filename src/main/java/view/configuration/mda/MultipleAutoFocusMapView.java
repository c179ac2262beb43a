/*
 * Lays out a focus-map run over several mosaics: step and plane-count spinners, start/stop
 * buttons, a progress bar and a close button, placed above a table node supplied by the caller.
 * The controller is attached afterwards through setCtrl. Start and stop call it directly, so it
 * must be set before either is pressed. The controller drives the buttons back through setRunning
 * and the bar through setProgress. switchToParameterView strips hidden columns from the shared
 * column list and shows the parameters over the table. getItems reads the rows back through the
 * first remaining column's table.
 */
package view.configuration.mda;

import basicElement.mda.summary.xyDimension.MosaicElem;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.InscText;
import com.inscoper.utils.fx.widgets.SpinnerDouble;
import com.inscoper.utils.fx.widgets.SpinnerInteger;
import com.inscoper.utils.lang.Pair;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.DataContainer;

/**
 * Focus map of several mosaics at once: z step and plane count, start/stop and progress, over the
 * mosaics' table (shown with the columns marked visible). Closing gives the table back.
 */
public class MultipleAutoFocusMapView<P extends DataContainer<MosaicElem>> extends VBox {
	/**
	 * The list passed in is changed in place: switchToParameterView removes from it every column
	 * marked hidden.
	 */
	private final ObservableList<TableColumn<P, ?>> columns;
	/**
	 * Each pair holds a column as first and whether it stays shown as second. The first element is
	 * handed to columns.remove, so it should be one of those columns.
	 */
	private final List<? extends Pair<?, Boolean>> columnVisibilities;
	private final Node tableNode;
	/**
	 * The step ranges from 0.01 to 10000 and starts at 1. The plane count below ranges from 2 to
	 * 1000 and starts at 11.
	 */
	private final SpinnerDouble step = new SpinnerDouble(0.01, 10000, 1);
	private final SpinnerInteger stackSize = new SpinnerInteger(2, 1000, 11);
	private final Button start = new Button(null, new FontIcon(Ionicons.ION_PLAY));
	private final Button stop = new Button(null, new FontIcon(Ionicons.ION_STOP));
	private final ProgressBar progress = new ProgressBar(0);
	private final VBox parameters;
	private MultipleAutoFocusMapCtrl<P> ctrl;

	public MultipleAutoFocusMapView(ObservableList<TableColumn<P, ?>> columns, List<? extends Pair<?, Boolean>> columnVisibilities,
			Node tableNode, Runnable onClose) {
		super(5);
		this.columns = columns;
		this.columnVisibilities = columnVisibilities;
		this.tableNode = tableNode;
		step.setEditable(true);
		stackSize.setEditable(true);
		// Both values are read at click time. ctrl must already be set through setCtrl.
		start.setOnAction(e -> ctrl.start(step.getValue(), stackSize.getValue()));
		stop.setOnAction(e -> ctrl.stop());
		// Stop starts disabled, and setRunning then keeps start and stop in opposite states.
		stop.setDisable(true);
		Button close = new Button(null, new FontIcon(Ionicons.ION_ARROW_RETURN_LEFT));
		// Close is enabled only while start is, so the view cannot be left during a run.
		close.disableProperty().bind(start.disableProperty());
		close.setOnAction(e -> onClose.run());
		parameters = new VBox(5, new HBox(5, new InscText(I18N.createStringBinding(762)), step, stackSize),
				new HBox(5, start, stop, progress, close));
		getStyleClass().add("multipleAutoFocusMap");
	}

	public void setCtrl(MultipleAutoFocusMapCtrl<P> ctrl) {
		this.ctrl = ctrl;
	}

	/** Shows the parameters over the table, with only the columns marked visible. */
	public void switchToParameterView() {
		// Hidden columns are removed rather than made invisible. On a second call they are already
		// gone, and removing an absent element leaves the list unchanged.
		for (Pair<?, Boolean> visibility : columnVisibilities)
			if (!visibility.getSecond())
				columns.remove(visibility.getFirst());
		// setAll replaces whatever was shown before, so repeated calls do not duplicate the
		// children.
		getChildren().setAll(parameters, tableNode);
	}

	/** The rows of the table. */
	public List<P> getItems() {
		// At least one column must remain and be attached to a TableView, or this lookup fails.
		return columns.get(0).getTableView().getItems();
	}

	public void setRunning(boolean running) {
		start.setDisable(running);
		stop.setDisable(!running);
	}

	public void setProgress(double value) {
		progress.setProgress(value);
	}
}
