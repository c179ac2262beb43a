/*
 * Builds the main scene: a 1200 by 800 stack pane that layers an expert-mode toggle, pinned to the
 * top right, over the tab selector's view, styled with the interface stylesheet. The stage is kept
 * static so displayPopUp can attach notifications to it.
 */
package main.application;

import controller.HeaderCtrl;
import controller.TabSelecterCtrl;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.controlsfx.control.action.Action;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The main window: the tab pane of {@link TabSelecterCtrl}, with the expert mode toggle beside the tabs.
 */
public class MainWindow {
	/**
	 * Set by the constructor and null before any window is built.
	 */
	private static Stage stage;

	public MainWindow(Stage stage) {
		MainWindow.stage = stage;
		ToggleButton expertMode = new ToggleButton(null, new FontIcon(Ionicons.ION_WRENCH));
		// The bidirectional binding keeps the toggle and the header's expert mode in step either
		// way.
		expertMode.selectedProperty().bindBidirectional(HeaderCtrl.expertModeProperty());
		StackPane root = new StackPane(new TabSelecterCtrl().getView(), expertMode);
		StackPane.setAlignment(expertMode, Pos.TOP_RIGHT);
		stage.setScene(new Scene(root, 1200, 800));
		stage.getScene().getStylesheets().add(CssFiles.INTERFACE);
	}

	public static Stage getStage() {
		return stage;
	}

	public static void displayPopUp(String text) {
		displayPopUp(text, new Action[0]);
	}

	public static void displayPopUp(String text, Action[] actions) {
		// Each notification closes itself after ten seconds; the one-argument form passes an empty
		// action array, so it shows text only.
		Notifications.create().owner(stage).text(text).action(actions).hideAfter(Duration.seconds(10)).show();
	}
}
