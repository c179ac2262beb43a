package main.application;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.stage.Stage;

/** Starts the program once for all tests, in the test working folder, and runs steps on the FX thread. */
public final class TestProgram {
	private static Stage stage;

	public static synchronized Stage start() throws Exception {
		if (stage == null) {
			new File("path.json").delete();
			startToolkit();
			stage = fx(() -> {
				Stage s = new Stage();
				new Appli().start(s);
				return s;
			});
		}
		return stage;
	}

	public static synchronized void startToolkit() {
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
		Platform.setImplicitExit(false);
	}

	public static <T> T fx(Callable<T> step) throws Exception {
		FutureTask<T> task = new FutureTask<>(step);
		Platform.runLater(task);
		return task.get(60, TimeUnit.SECONDS);
	}

	public static void fx(Runnable step) throws Exception {
		fx(() -> {
			step.run();
			return null;
		});
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not reached in 10 s");
	}
}
