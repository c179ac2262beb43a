/*
 * Lets the user pick a stage point from a drop-down and send it to the controller with the
 * navigate button. The items are refilled from ctrl.getPoints() each time the list opens, so
 * setCtrl must come first.
 */
package view.configuration.mda;

import controller.configuration.mda.PositionChooserCtrl;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Chooses one of the positions (listed by number) and moves the stage there.
 */
public class PositionChooserView extends HBox {
	private final ComboBox<StagePoint> points = new ComboBox<>();
	private PositionChooserCtrl ctrl;

	public PositionChooserView() {
		super(5);
		points.setCellFactory(list -> new ListCell<>() {
			@Override
			protected void updateItem(StagePoint item, boolean empty) {
				super.updateItem(item, empty);
				setGraphic(empty || item == null ? null : StagePoint.numCellFactory(item).getValue());
			}
		});
		// The closed box uses the same factory, so the chosen point looks the same as in the list.
		points.setButtonCell(points.getCellFactory().call(null));
		points.setOnShowing(e -> {
			points.getItems().clear();
			ctrl.getPoints().forEach(points.getItems()::add);
		});
		Button go = new Button(null, new FontIcon(Ionicons.ION_NAVIGATE));
		// getValue is null while nothing is chosen and is passed on as it is.
		go.setOnAction(e -> ctrl.choose(points.getValue()));
		getChildren().addAll(points, go);
	}

	public void setCtrl(PositionChooserCtrl ctrl) {
		this.ctrl = ctrl;
	}
}
