package view.configuration.mda;

import controller.configuration.mda.WellPlateHCSCtrl;

import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The well-plate screen of an XY dimension pane, with its way back to the table.
 */
public class WellPlateDimensionView extends VBox {
	private final Button back = new Button(null, new FontIcon(Ionicons.ION_ARROW_RETURN_LEFT));
	private WellPlateHCSCtrl ctrl;

	public WellPlateDimensionView() {
		super(5);
		getStyleClass().add("wellPlateView");
		back.setOnAction(e -> ctrl.cancel());
		getChildren().add(back);
	}

	public void setCtrl(WellPlateHCSCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public void clear() {
	}
}
