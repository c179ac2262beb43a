package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.AxisNameGenerator;
import basicElement.displaySettings.AxisNameGenerator.AxisType;

import javafx.scene.control.ComboBox;

/**
 * Chooses the axis of an {@link AxisNameGenerator}.
 */
public class AxisNameGeneratorView extends ComboBox<AxisType> {

	public AxisNameGeneratorView() {
		getItems().setAll(AxisType.values());
	}

	public void setParameter(AxisNameGenerator generator) {
		setValue(generator.getAxisType());
	}

	/** A new element with the chosen axis (not valid while none is chosen). */
	public AxisNameGenerator getParameter() {
		return new AxisNameGenerator(getValue());
	}
}
