// Stand-in for the maker's utility library (com.inscoper.utils): a button whose text may follow a binding.
package com.inscoper.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Button;

public class InscButton extends Button {

	public InscButton() {
	}

	public InscButton(Node graphic) {
		super(null, graphic);
	}

	public InscButton(ObservableValue<String> text) {
		textProperty().bind(text);
	}

	public void setName(String name) {
		setId(name);
	}
}
