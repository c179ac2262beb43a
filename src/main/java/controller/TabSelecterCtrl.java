package controller;

import javafx.scene.control.TabPane;

/**
 * Holds the tab pane of the main window; each part of the program joins it as a tab.
 */
public class TabSelecterCtrl {
	private static String title = "";
	private final TabPane view = new TabPane();

	public TabPane getView() {
		return view;
	}

	public static String getTitle() {
		return title;
	}
}
