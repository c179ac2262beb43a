package utils;

import com.inscoper.api.Status;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class Utilities {
	/** Characters a file name cannot hold. */
	public static final String INVALID_FILE_CHARACTERS = "\\/:*?\"<>|";

	/**
	 * Runs now when called on the FX thread, otherwise later on the FX thread.
	 */
	public static void runSafe(Runnable runnable) {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
		} else {
			Platform.runLater(runnable);
		}
	}

	/**
	 * Runs on the FX thread and returns once it has run. An interrupted wait returns at once, with
	 * the interrupt flag kept.
	 */
	public static void runSafeAndWaitEnd(Runnable runnable) {
		if (Platform.isFxApplicationThread()) {
			runnable.run();
		} else {
			CountDownLatch done = new CountDownLatch(1);
			Platform.runLater(() -> {
				try {
					runnable.run();
				} finally {
					done.countDown();
				}
			});
			try {
				done.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * An empty region that takes the free width of an HBox.
	 */
	public static Region generateHSpacer() {
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		return spacer;
	}

	/**
	 * An empty region that takes the free height of a VBox.
	 */
	public static Region generateVSpacer() {
		Region spacer = new Region();
		VBox.setVgrow(spacer, Priority.ALWAYS);
		return spacer;
	}

	public static String toString(Status status) {
		return String.valueOf(status);
	}

	public static int getRed(int argb) {
		return (argb >> 16) & 0xFF;
	}

	public static int getGreen(int argb) {
		return (argb >> 8) & 0xFF;
	}

	public static int getBlue(int argb) {
		return argb & 0xFF;
	}

	public static int getARGB(int red, int green, int blue) {
		return 0xFF000000 | (red << 16) | (green << 8) | blue;
	}
}
