/*
 * Builds a cross of arrow columns and rows around a centre node, with one action per direction.
 * Each arrow calls update with a signed count on a single axis. The factor consumer turns that
 * count into repeated runs of the matching direction's action.
 */
package basicElement.fxElement.joystick;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.material.Material;

/**
 * Four-way joystick around a centre node (up is −Y), each direction running its own action; with several
 * arrows per direction, arrow i (from the centre) runs the action i+1 times.
 */
public class XYJoystickTirf extends Joystick {
	private Runnable nAction, sAction, wAction, eAction;

	public XYJoystickTirf(int nbArrow, Node center) {
		super(2);
		getStyleClass().add("tirfJoystickPane");
		VBox n = new VBox(), s = new VBox();
		HBox w = new HBox(), e = new HBox();
		// Arrows are numbered from 1. Up and left arrows are inserted at index 0, which keeps
		// arrow 1 next to the centre on every side; e.g. with nbArrow 2 the north column reads
		// up2, up1 from the top.
		for (int i = 1; i <= nbArrow; i++) {
			final int count = i;
			n.getChildren().add(0, XYJoystick.arrow("xyJoystickUp" + i, Material.KEYBOARD_ARROW_UP, () -> update(0, -count)));
			s.getChildren().add(XYJoystick.arrow("xyJoystickDown" + i, Material.KEYBOARD_ARROW_DOWN, () -> update(0, count)));
			w.getChildren().add(0, XYJoystick.arrow("xyJoystickLeft" + i, Material.KEYBOARD_ARROW_LEFT, () -> update(-count, 0)));
			e.getChildren().add(XYJoystick.arrow("xyJoystickRight" + i, Material.KEYBOARD_ARROW_RIGHT, () -> update(count, 0)));
		}
		grid.add(n, 1, 0);
		grid.add(s, 1, 2);
		grid.add(w, 0, 1);
		grid.add(e, 2, 1);
		grid.add(center, 1, 1);
		setFactorUpdateConsumer(factors -> {
			// Y is tested before X, and zero on both axes falls to the east action. Each arrow
			// sets only one axis, so the sum of the two factors is that axis's count; e.g. (0, -2)
			// runs nAction twice.
			Runnable action = factors[1] < 0 ? nAction : factors[1] > 0 ? sAction : factors[0] < 0 ? wAction : eAction;
			// A direction with no action set does nothing.
			for (int i = 0; action != null && i < Math.abs(factors[0] + factors[1]); i++)
				action.run();
		});
	}

	public void nBtnSetOnAction(Runnable action) { nAction = action; }
	public void sBtnSetOnAction(Runnable action) { sAction = action; }
	public void wBtnSetOnAction(Runnable action) { wAction = action; }
	public void eBtnSetOnAction(Runnable action) { eAction = action; }
}
