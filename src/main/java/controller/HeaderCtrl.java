package controller;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;

/**
 * Header state shared by the views: the expert mode shows the expert-only fields.
 */
public class HeaderCtrl {
	private static final BooleanProperty expertMode = new SimpleBooleanProperty(false);

	public static BooleanProperty expertModeProperty() {
		return expertMode;
	}

	public static boolean isExpertMode() {
		return expertMode.get();
	}

	/**
	 * The node is shown and laid out only in expert mode.
	 */
	public static void bindExpertMode(Node node) {
		node.visibleProperty().bind(expertMode);
		node.managedProperty().bind(expertMode);
	}
}
