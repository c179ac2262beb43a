package basicElement.fxElement.valueEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.Node;

import org.controlsfx.control.CheckComboBox;

/**
 * Any number of the options, as the list of the checked ones; values that are not options are
 * left out.
 */
public class ValueEditorCheckCombo implements ValueEditor {

	private final CheckComboBox<String> cb = new CheckComboBox<>();

	public ValueEditorCheckCombo(List<String> options) {
		cb.getItems().setAll(options);
	}

	@Override
	public void setValue(Object value) {
		cb.getCheckModel().clearChecks();
		Collection<?> values = value instanceof Collection<?> c ? c : value == null ? List.of() : List.of(value);
		for (Object v : values)
			if (cb.getItems().contains(String.valueOf(v)))
				cb.getCheckModel().check(String.valueOf(v));
	}

	@Override
	public Object getValue() {
		return new ArrayList<>(cb.getCheckModel().getCheckedItems());
	}

	@Override
	public Node getNode() {
		return cb;
	}
}
