/*
 * Edits a double in a text field whose TextFormatter holds the value, starting at 0. setValue
 * accepts numbers or numeric text, and getValue commits the typed text first so that it returns
 * what is shown.
 */
package basicElement.fxElement.valueEditor;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.logger.Logger;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.converter.DoubleStringConverter;

public class ValueEditorDouble implements ValueEditor {

	// Only text that can still become a number is accepted while typing.
	private final TextFormatter<Double> formatter = new TextFormatter<>(new DoubleStringConverter(), 0d,
		change -> change.getControlNewText().matches("[-+]?\\d*\\.?\\d*([eE][-+]?\\d*)?") ? change : null);
	private final TextField field = new TextField();

	public ValueEditorDouble() {
		field.setTextFormatter(formatter);
	}

	@Override
	public void setValue(Object value) {
		// Null or unparsable input resets the field to 0.
		double valueDouble = 0;
		if (value instanceof Number num) {
			valueDouble = num.doubleValue();
		} else if (value != null) {
			try {
				// Text such as "1e3" parses to 1000.0; a parse failure is logged and the 0 default
				// is kept.
				valueDouble = Double.parseDouble(value.toString());
			} catch (NumberFormatException e) {
				Logger.log(ELogLevel.LOG_ERROR, "Failed to convert to double : " + value);
			}
		}
		formatter.setValue(valueDouble);
	}

	@Override
	public Object getValue() {
		// Without the commit, text typed but not yet confirmed by Enter or focus loss would not
		// reach the formatter value.
		field.commitValue();
		// An empty field converts to null, which is returned as 0.
		return formatter.getValue() == null ? 0d : formatter.getValue();
	}

	@Override
	public Node getNode() {
		return field;
	}
}
