package main.application;

import basicElement.deviceManager.InscoperDeviceManagerV2;

import com.inscoper.api.SubDeviceId;
import com.inscoper.api.SubDeviceIdVector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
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
		// one reading decides: a view being redrawn may hold the value only for a moment
		boolean reached = condition.getAsBoolean();
		for (int i = 0; i < 200 && !reached; i++) {
			Thread.sleep(50);
			reached = condition.getAsBoolean();
		}
		if (!reached)
			throw new AssertionError("condition not reached in 10 s");
	}

	/** The value the controller holds for the device. */
	public static Object controllerValue(SubDeviceId id) {
		try {
			SubDeviceIdVector ids = new SubDeviceIdVector();
			ids.add(id);
			return InscoperDeviceManagerV2.getBridge().getCurrentStatus(ids).getValue(id);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The number the controller holds for the device. */
	public static double controller(SubDeviceId id) {
		return ((Number) controllerValue(id)).doubleValue();
	}

	/** The content of the main window's tab of that name, which is selected. */
	public static Node tab(String name) throws Exception {
		TabPane tabs = find(start().getScene().getRoot(), TabPane.class).get(0);
		Tab tab = tabs.getTabs().stream().filter(t -> t.getText().equals(name)).findFirst().orElseThrow();
		fx(() -> tabs.getSelectionModel().select(tab));
		return tab.getContent();
	}

	/** The nodes of the type in the tree, depth first. */
	public static <T> List<T> find(Node node, Class<T> type) {
		List<T> res = new ArrayList<>();
		if (type.isInstance(node))
			res.add(type.cast(node));
		if (node instanceof Parent parent)
			parent.getChildrenUnmodifiable().forEach(child -> res.addAll(find(child, type)));
		return res;
	}
}
