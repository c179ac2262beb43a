/*
 * Combo box of sub-device ids whose converter shows each id's name, and empty text for null.
 */
package basicElement.fxElement;

import com.inscoper.api.SubDeviceId;

import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

/**
 * A choice of sub-device, shown by its name (device-subDevice).
 */
public class ComboBoxSubDeviceId extends ComboBox<SubDeviceId> {

	public ComboBoxSubDeviceId() {
		setConverter(new StringConverter<>() {
			@Override
			public String toString(SubDeviceId id) {
				return id == null ? "" : id.getName();
			}

			@Override
			public SubDeviceId fromString(String string) {
				// Typed text never maps back to an id; selections come only from the items.
				return null;
			}
		});
	}
}
