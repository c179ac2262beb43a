// Stand-in for the maker's utility library (com.inscoper.utils): logger.
package com.inscoper.utils.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.inscoper.api.ELogLevel;

public class Logger {

	public static final String LOG_DIR = new File(System.getProperty("user.dir"), "log").getPath();

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private static ELogLevel displayLevel = ELogLevel.LOG_INFO;
	private static boolean debugMode = false;
	private static PrintWriter file;

	public static void setDisplayLevel(ELogLevel level) {
		displayLevel = level;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Opens a new log file in LOG_DIR; until then the log goes to the console only. */
	public static synchronized void createLog() {
		File dir = new File(LOG_DIR);
		dir.mkdirs();
		try {
			if (file != null)
				file.close();
			String name = "log_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")) + ".txt";
			file = new PrintWriter(new FileWriter(new File(dir, name), true), true);
		} catch (IOException e) {
			file = null;
			e.printStackTrace();
		}
	}

	public static boolean isLogLevelEnabled(ELogLevel level) {
		return debugMode || level.ordinal() >= displayLevel.ordinal();
	}

	public static synchronized void log(ELogLevel level, String message) {
		if (!isLogLevelEnabled(level))
			return;
		String line = LocalDateTime.now().format(TIME) + " [" + level.name() + "] " + message;
		if (level == ELogLevel.LOG_ERROR)
			System.err.println(line);
		else
			System.out.println(line);
		if (file != null)
			file.println(line);
	}
}
