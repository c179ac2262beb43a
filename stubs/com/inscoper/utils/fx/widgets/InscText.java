// Stand-in for the maker's utility library (com.inscoper.utils): a text following a binding.
package com.inscoper.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.text.Text;

public class InscText extends Text {

	public InscText(ObservableValue<String> text) {
		textProperty().bind(text);
	}
}
