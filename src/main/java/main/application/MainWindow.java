package main.application;

import controller.TabSelecterCtrl;

import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.controlsfx.control.action.Action;

/**
 * The main window: the tab pane of {@link TabSelecterCtrl}.
 */
public class MainWindow {
	private static Stage stage;

	public MainWindow(Stage stage) {
		MainWindow.stage = stage;
		stage.setScene(new Scene(new TabSelecterCtrl().getView(), 1200, 800));
	}

	public static Stage getStage() {
		return stage;
	}

	public static void displayPopUp(String text) {
		displayPopUp(text, new Action[0]);
	}

	public static void displayPopUp(String text, Action[] actions) {
		Notifications.create().owner(stage).text(text).action(actions).hideAfter(Duration.seconds(10)).show();
	}
}
