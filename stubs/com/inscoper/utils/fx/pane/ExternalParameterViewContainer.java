// Stand-in for the maker's utility library (com.inscoper.utils): a pane where a view shows the parameters of the selected element.
package com.inscoper.utils.fx.pane;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class ExternalParameterViewContainer extends StackPane {

	public void setContent(Node content) {
		getChildren().setAll(content);
	}

	public void resetContent() {
		getChildren().clear();
	}
}
