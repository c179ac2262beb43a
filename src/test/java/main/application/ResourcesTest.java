/*
 * Rewrites path.json and reinitialises Resources to show that the file may hold one configuration
 * object or an array of them, and that an empty array is refused; the file found after program
 * start is written back whatever happens.
 */
package main.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ResourcesTest {
	/**
	 * Resources is uninitialised first so that initialize reads the new file.
	 */
	private static void initializeWith(String pathFile) throws Exception {
		Files.writeString(Path.of("path.json"), pathFile);
		Resources.uninit();
		Resources.initialize();
	}

	@Test
	void pathFileIsReadAsOneObjectOrAsAnArrayAndNeedsABrace() throws Exception {
		TestProgram.start();
		String saved = Files.readString(Path.of("path.json"));
		JSONObject entry = new JSONObject().put("Name", "One").put("InterfaceFile", new File("config/InterfaceFile.json").getAbsolutePath());
		try {
			initializeWith(entry.toString());
			assertEquals("One", Resources.getConfigPathFile().getName());

			initializeWith(new JSONArray().put(entry.put("Name", "Two")).toString());
			assertEquals("Two", Resources.getConfigPathFile().getName());

			// With no configuration in the array, initialize throws and its message names the '{'.
			Exception e = assertThrows(Exception.class, () -> initializeWith("[]"));
			assertTrue(e.getMessage().contains("'{'"));
		} finally {
			initializeWith(saved);
		}
	}
}
