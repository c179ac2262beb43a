package basicElement.fxElement.valueEditor;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

/**
 * One of the options; a value that is not an option clears the selection.
 */
public class ValueEditorCombo implements ValueEditor {

	private final ComboBox<String> cb = new ComboBox<>();

	public ValueEditorCombo(List<String> options) {
		cb.getItems().setAll(options);
	}

	@Override
	public void setValue(Object value) {
		cb.setValue(value != null && cb.getItems().contains(value.toString()) ? value.toString() : null);
	}

	@Override
	public Object getValue() {
		return cb.getValue();
	}

	@Override
	public Node getNode() {
		return cb;
	}
}
