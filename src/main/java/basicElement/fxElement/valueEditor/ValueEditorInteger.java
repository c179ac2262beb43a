/*
 * Edits an integer through a spinner that spans the whole int range. setValue coerces numbers,
 * text or null to an int, and getValue returns the spinner's current value.
 */
package basicElement.fxElement.valueEditor;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.fx.widgets.SpinnerInteger;
import com.inscoper.utils.logger.Logger;
import com.inscoper.utils.number.parser.NumberParser;

import javafx.scene.Node;

public class ValueEditorInteger implements ValueEditor {

	private SpinnerInteger spinner = new SpinnerInteger(Integer.MIN_VALUE, Integer.MAX_VALUE, 0);

	@Override
	public void setValue(Object value) {
		int valueInt = 0;
		if(value instanceof Number num) {
			// Non-integer numbers are truncated by intValue, so 3.9 becomes 3; null, and text that
			// fails to parse, leave valueInt at 0, which the spinner then shows.
			valueInt = num.intValue();
		}else if(value == null) {
			//Do nothing
		}else {
			try {
				valueInt = NumberParser.parseInt(value.toString());
			} catch (Exception e) {
				Logger.log(ELogLevel.LOG_ERROR, "Failed to convert to integer : "+value);
			}
		}
		this.spinner.setValue(valueInt);
	}

	@Override
	public Object getValue() {
		return this.spinner.getValue();
	}

	@Override
	public Node getNode() {
		return this.spinner;
	}
}
