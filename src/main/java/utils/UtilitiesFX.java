package utils;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;

public class UtilitiesFX {

	/**
	 * Shows the menu at the mouse position when a context menu is requested on the node.
	 */
	public static void addContextMenu(Node node, ContextMenu menu) {
		node.setOnContextMenuRequested(event -> {
			menu.show(node, event.getScreenX(), event.getScreenY());
			event.consume();
		});
	}
}
