package utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool running short tasks off the calling thread (image display, button recipes).
 */
public class BackgroundExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundExecutor");
		thread.setDaemon(true);
		return thread;
	});

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
