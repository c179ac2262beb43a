/*
 * Starts the shared program and checks what its start leaves behind: a path.json naming the
 * absolute config/InterfaceFile.json as InterfaceFile, an initialised device registry holding the
 * stage X axis, a showing window with a tab pane, and category panes led by the first ordered
 * category.
 */
package main.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;

import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AppliTest {
	@Test
	void startWritesPathFileInitialisesDevicesAndShowsThemByCategory() throws Exception {
		Stage stage = TestProgram.start();
		// TestProgram.start deletes path.json before launching, so the file read here is the one
		// the start wrote.
		JSONObject path = new JSONObject(Files.readString(new File("path.json").toPath()));
		assertEquals(new File("config/InterfaceFile.json").getAbsolutePath(), path.getString("InterfaceFile"));

		assertNotNull(AllDevices.getDevice(new SubDeviceId("Stage", "X")));
		assertTrue(AllDevices.isInitialized());
		assertTrue(stage.isShowing());
		assertTrue(TestProgram.find(stage.getScene().getRoot(), TabPane.class).size() > 0);
		String firstTitle = TestProgram.fx(() -> ((TitledPane) stage.getScene().getRoot().lookup(".titled-pane")).getText());
		assertEquals(Resources.getOrderedCategories().get(0), firstTitle);
	}
}
