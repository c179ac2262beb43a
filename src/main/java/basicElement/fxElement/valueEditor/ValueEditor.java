package basicElement.fxElement.valueEditor;

import javafx.scene.Node;

/**
 * Edits one value of a given type; a value it cannot show leaves it at its empty value.
 */
public interface ValueEditor {
	void setValue(Object value);

	Object getValue();

	Node getNode();
}
