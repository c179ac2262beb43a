/*
 * Toggle button with a power icon, labelled through setName; selected means on.
 */
package basicElement.fxElement;

import javafx.scene.control.ToggleButton;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Power on/off toggle: selected means on.
 */
public class PowerOnOff extends ToggleButton {
	public PowerOnOff() {
		setGraphic(new FontIcon(Ionicons.ION_POWER));
	}

	public void setName(String name) {
		setText(name);
	}
}
