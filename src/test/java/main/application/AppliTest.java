package main.application;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class AppliTest {
	@Test
	void startShowsMainWindow() throws Exception {
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
		CompletableFuture<Stage> shown = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				Stage stage = new Stage();
				new Appli().start(stage);
				shown.complete(stage);
			} catch (Throwable e) {
				shown.completeExceptionally(e);
			}
		});
		Stage stage = shown.get(60, TimeUnit.SECONDS);
		assertSame(stage, MainWindow.getStage());
		assertTrue(stage.isShowing());
		assertTrue(stage.getScene().getRoot() instanceof TabPane);
		Platform.runLater(stage::close);
	}
}
