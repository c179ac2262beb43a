package main.application;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * The JavaFX application: starts the program and opens the main window.
 */
public class Appli extends Application {
	private static Stage stage;

	public static void main(String[] args) {
		launch(args);
	}

	public static Stage getStage() {
		return stage;
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		stage = primaryStage;
		new MainWindow(primaryStage);
		primaryStage.setOnHidden(e -> Platform.exit());
		primaryStage.show();
	}
}
