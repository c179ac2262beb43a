package utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the added tasks one after the other, in order, on one background thread. A failing task is
 * printed and the next one still runs. The thread ends when idle and is recreated on the next add.
 */
public class RunThreadOneByOne {
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
		Thread thread = new Thread(runnable, "RunThreadOneByOne");
		thread.setDaemon(true);
		return thread;
	});

	private final boolean onlyLast;

	public RunThreadOneByOne() {
		this(false);
	}

	/**
	 * @param onlyLast true to keep only the last task waiting: adding a task drops the tasks not
	 *                 started yet, so a slow consumer of frequent refreshes never lags behind
	 */
	public RunThreadOneByOne(boolean onlyLast) {
		this.onlyLast = onlyLast;
		executor.allowCoreThreadTimeOut(true);
	}

	public void add(Runnable runnable) {
		if (onlyLast) {
			executor.getQueue().clear();
		}
		executor.execute(() -> {
			try {
				runnable.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
}
