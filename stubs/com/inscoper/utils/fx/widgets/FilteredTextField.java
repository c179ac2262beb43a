// Stand-in for the maker's utility library (com.inscoper.utils): a text field refusing some characters.
package com.inscoper.utils.fx.widgets;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public class FilteredTextField extends TextField {

	/** Typed or pasted characters found in invalidChars are dropped, or replaced by '_' when replace is true. */
	public FilteredTextField(String invalidChars, boolean replace) {
		setTextFormatter(new TextFormatter<String>(change -> {
			StringBuilder sb = new StringBuilder();
			for (char c : change.getText().toCharArray())
				if (invalidChars.indexOf(c) < 0)
					sb.append(c);
				else if (replace)
					sb.append('_');
			change.setText(sb.toString());
			return change;
		}));
	}
}
