/*
 * Shows stage positions in a table built on XYDimensionView. Each call to updateColumns rebuilds
 * every column from the controller's axis list. Whether an axis is used is kept in a map: it is
 * applied to each axis cell when the cell is built, and to every existing point when the header
 * checkbox changes. Exposure cells write straight into the point's custom exposure map, keyed by
 * channel view. The group field and the position chooser are appended to the base class's
 * generator pane.
 */
package view.configuration.mda;

import basicElement.device.SetGetDevice;
import basicElement.displaySettings.TimeUnit;
import basicElement.fxElement.SpinnerDoubleConverter;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.unit.UnitConverter;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.fx.widgets.TableColumnNodeItem;
import com.inscoper.utils.fx.widgets.TableColumnRemoveItem;

import controller.configuration.mda.AbstractMultiPositionsCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The multi-position pane: a table of stage positions (number, active, tag, one column per axis,
 * exposure per channel, copy, go to, remove), the group new positions join, and the joystick pane.
 */
public class MultiPositionsView extends XYDimensionView<StagePoint, PositionObj> {
	private final WellPlateDimensionView wellPlateView = new WellPlateDimensionView();
	private final TextField group = new TextField();
	private final PositionChooserView positionChooser = new PositionChooserView();
	/**
	 * An id missing from the map counts as used. The map survives column rebuilds, so the header
	 * checkboxes come back in their last state.
	 */
	private final Map<SubDeviceId, Boolean> axisUsed = new HashMap<>();

	public MultiPositionsView() {
		super(null);
	}

	@Override
	protected ObservableValue<String> getAddElementBtnName() {
		return new SimpleStringProperty("+");
	}

	@Override
	protected VBox createStagePointGeneratorPane() {
		// Group and chooser are placed after whatever the base pane already holds.
		VBox pane = super.createStagePointGeneratorPane();
		pane.getChildren().addAll(group, positionChooser);
		return pane;
	}

	private AbstractMultiPositionsCtrl ctrl() {
		// The cast requires the attached controller to be an AbstractMultiPositionsCtrl; any other
		// controller throws ClassCastException.
		return (AbstractMultiPositionsCtrl) getCtrl();
	}

	@Override
	public void updateColumns() {
		List<TableColumn<StagePoint, ?>> columns = new ArrayList<>();
		// Columns in order: number, active, tag, one per axis, exposure, copy, go to, remove.
		columns.add(new TableColumnNodeItem<StagePoint, Node>(p -> StagePoint.numCellFactory(p).getValue()));
		columns.add(new TableColumnNodeItem<StagePoint, CheckBox>(p -> {
			CheckBox active = new CheckBox();
			// The binding is bidirectional, so ticking the box updates the point and changes to
			// the point update the box.
			active.selectedProperty().bindBidirectional(p.activeProperty());
			return active;
		}));
		columns.add(new TableColumnNodeItem<StagePoint, Node>(p -> StagePoint.tagCellFactory(p).getValue()));
		for (SetGetDevice device : ctrl().getAxisList()) {
			SubDeviceId id = device.getIdentifier();
			TableColumnNodeItem<StagePoint, Node> column = new TableColumnNodeItem<>(p -> {
				// The used flag is reapplied each time a cell is built, so new rows follow the
				// header checkbox.
				p.getDeviceField(id).setUsed(axisUsed.getOrDefault(id, true));
				return p.getDeviceField(id).getFieldNode();
			});
			CheckBox used = new CheckBox(device.getName());
			used.setSelected(axisUsed.getOrDefault(id, true));
			// Toggling the header checkbox applies the new state to every existing point.
			used.selectedProperty().addListener((obs, ov, nv) -> setAxisColumnUsed(id, nv));
			column.setGraphic(used);
			columns.add(column);
		}
		columns.add(new TableColumnNodeItem<StagePoint, Node>(this::createExposureCell));
		columns.add(new TableColumnNodeItem<StagePoint, Button>(p -> button(Ionicons.ION_DOCUMENT, () -> ctrl().copy(p))));
		columns.add(new TableColumnNodeItem<StagePoint, Button>(p -> button(Ionicons.ION_NAVIGATE, () -> ctrl().moveTo(p))));
		columns.add(new TableColumnRemoveItem<StagePoint>(p -> ctrl().remove(p)));
		getTableColumn().setAll(columns);
	}

	/** The custom-exposure switch of a point, and its exposure (µs, shown in ms) for each channel. */
	private Node createExposureCell(StagePoint point) {
		CheckBox used = new CheckBox();
		used.selectedProperty().bindBidirectional(point.customExposureUsedPorperty());
		HBox cell = new HBox(5, used);
		for (ChannelObjView channel : point.getChannels().getData()) {
			// Starts from the point's custom exposure for this channel, or else the channel's
			// exposure; with no entry and a channel at 10000, the spinner starts at 10000.
			SpinnerDoubleConverter exposure = new SpinnerDoubleConverter(0, Double.MAX_VALUE, point.getCustomExposure().getOrDefault(channel, channel.getExposure()),
					TimeUnit.ms.toMicroSeconds(1), null, new SimpleObjectProperty<UnitConverter>(TimeUnit.ms));
			exposure.setPrefWidth(90);
			// Disabled while the custom switch is off, but the values already in the map are kept.
			exposure.disableProperty().bind(used.selectedProperty().not());
			// Each change is put into the map, so only channels that have been edited get an entry
			// of their own.
			exposure.valueProperty().addListener((obs, ov, nv) -> point.getCustomExposure().put(channel, nv.doubleValue()));
			cell.getChildren().add(exposure);
		}
		return cell;
	}

	private static Button button(Ionicons icon, Runnable action) {
		Button button = new Button(null, new FontIcon(icon));
		button.setOnAction(e -> action.run());
		return button;
	}

	/** An unused axis keeps its value in the positions but is not moved. */
	public void setAxisColumnUsed(SubDeviceId id, boolean used) {
		axisUsed.put(id, used);
		// Points without a field for this axis are skipped.
		for (StagePoint point : getData())
			if (point.getDeviceField(id) != null)
				point.getDeviceField(id).setUsed(used);
	}

	@Override
	public WellPlateDimensionView getWellPlateView() {
		return wellPlateView;
	}

	/** The group new positions join; null when none is entered. */
	public String getCurrentGroup() {
		// Blank text such as "  " gives null; any other text is returned as typed, not trimmed.
		return group.getText() == null || group.getText().isBlank() ? null : group.getText();
	}

	public PositionChooserView getPositionChooser() {
		return positionChooser;
	}
}
