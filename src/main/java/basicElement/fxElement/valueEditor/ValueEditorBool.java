/*
 * Backs a boolean value with an on/off switch. setValue coerces any input to a boolean before
 * selecting, and getValue reads the switch state back as a Boolean.
 */
package basicElement.fxElement.valueEditor;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.fx.widgets.Switcher;
import com.inscoper.utils.logger.Logger;

import javafx.scene.Node;

public class ValueEditorBool implements ValueEditor {
	
	private Switcher switcher = new Switcher();

	@Override
	public void setValue(Object value) {
		boolean valueBoolean = false;
		if(value instanceof Boolean bool) {
			valueBoolean = bool.booleanValue();
		}else if(value == null) {
			//Do nothing
		}else {
			try {
				// parseBoolean yields true only for "true" in any letter case, so "TRUE" turns the
				// switch on while "yes" or "1" leave it off.
				valueBoolean = Boolean.parseBoolean(value.toString());
			} catch (Exception e) {
				Logger.log(ELogLevel.LOG_ERROR, "Failed to convert to boolean : "+value);
			}
		}
		this.switcher.setSelected(valueBoolean);
	}

	@Override
	public Object getValue() {
		return this.switcher.isSelected();
	}

	@Override
	public Node getNode() {
		return this.switcher;
	}

}
