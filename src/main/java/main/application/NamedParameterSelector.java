package main.application;

import java.util.List;

import javafx.scene.control.ChoiceDialog;

/**
 * Modal choice among named items (shown by their toString). Returns null when cancelled.
 */
public class NamedParameterSelector<T> {

	public T startSelection(List<T> items, T preselected) {
		ChoiceDialog<T> dialog = new ChoiceDialog<>(preselected != null ? preselected : items.get(0), items);
		return dialog.showAndWait().orElse(null);
	}
}
