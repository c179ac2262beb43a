/*
 * Two spinners set how many grid points to place along x and along y, from 1 to 100 with 3 by
 * default. Apply hands both counts to the controller, and back calls its back action. setCtrl must
 * come before either button is pressed.
 */
package view.configuration.mda;

import com.inscoper.utils.fx.widgets.SpinnerInteger;

import controller.configuration.mda.PositionPatternCtrl;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Chooses a grid of N x M points over a mosaic.
 */
public class PositionPatternView extends VBox {
	private final SpinnerInteger xNb = new SpinnerInteger(1, 100, 3);
	private final SpinnerInteger yNb = new SpinnerInteger(1, 100, 3);
	/**
	 * Kept as a field, unlike apply, so setBackBtnName can change its text later.
	 */
	private final Button back = new Button(null, new FontIcon(Ionicons.ION_ARROW_RETURN_LEFT));
	private PositionPatternCtrl ctrl;

	public PositionPatternView() {
		super(5);
		xNb.setEditable(true);
		yNb.setEditable(true);
		Button apply = new Button(null, new FontIcon(Ionicons.ION_CHECKMARK));
		apply.setOnAction(e -> ctrl.apply(xNb.getValue(), yNb.getValue()));
		back.setOnAction(e -> ctrl.back());
		getStyleClass().add("positionPattern");
		getChildren().addAll(new HBox(5, xNb, new Text("x"), yNb), new HBox(5, apply, back));
	}

	public void setCtrl(PositionPatternCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public void setBackBtnName(String name) {
		back.setText(name);
	}
}
