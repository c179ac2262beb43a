/*
 * Edits a value as free text in a field that subclasses may reuse; null shows as empty text, and
 * getValue returns the text as typed.
 */
package basicElement.fxElement.valueEditor;

import javafx.scene.Node;
import javafx.scene.control.TextField;

public class ValueEditorString implements ValueEditor {

	protected final TextField field = new TextField();

	@Override
	public void setValue(Object value) {
		field.setText(value == null ? "" : value.toString());
	}

	@Override
	public Object getValue() {
		return field.getText();
	}

	@Override
	public Node getNode() {
		return field;
	}
}
