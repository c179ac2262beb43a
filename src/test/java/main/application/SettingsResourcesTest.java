/*
 * Drives Resources through the running program: the selector dialog for a path.json with several
 * configurations and the choice remembered in user preferences, the loading of the resource
 * libraries from their folders, and the saving of white balances and of the last loaded project.
 * Each test saves the files and preference it touches and puts them back in a finally block, then
 * reinitialises or reloads so that later tests see the usual state.
 */
package main.application;

import static main.application.TestProgram.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.imageFlipper.WhiteBalance;

import com.inscoper.api.SubDeviceId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Resources: the configuration selector, the user resource libraries and the saved settings. */
class SettingsResourcesTest {

	/**
	 * Gives the content of the first open window whose scene root is a DialogPane, or null when
	 * none is open; the search runs on the FX thread, and any failure becomes an AssertionError so
	 * the method can sit inside a waitFor condition.
	 */
	private static DialogPane openDialog() {
		try {
			return fx(() -> Window.getWindows().stream().map(w -> w.getScene().getRoot())
					.filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts Resources on the FX thread, answers the selector with choice (null: cancel); gives the preselected name and the outcome. */
	@SuppressWarnings("unchecked")
	private static Object[] initializeAndChoose(String choice) throws Exception {
		CompletableFuture<Exception> done = new CompletableFuture<>();
		// Posted with runLater rather than run through fx, so this thread stays free to find and
		// answer the selector while initialize is still waiting for the answer; the future carries
		// the exception, or null on success.
		Platform.runLater(() -> {
			try {
				Resources.uninit();
				Resources.initialize();
				done.complete(null);
			} catch (Exception e) {
				done.complete(e);
			}
		});
		TestProgram.waitFor(() -> openDialog() != null);
		DialogPane pane = openDialog();
		// The preselected name is read before the choice is set; when no item matches the choice,
		// the current value is kept and the button still fires.
		String preselected = fx(() -> {
			ComboBox<ConfigPathFile> box = (ComboBox<ConfigPathFile>) pane.lookup(".combo-box");
			String name = box.getValue() == null ? null : box.getValue().getName();
			box.getItems().stream().filter(c -> c.getName().equals(choice)).findFirst().ifPresent(box::setValue);
			((Button) pane.lookupButton(choice == null ? ButtonType.CANCEL : ButtonType.OK)).fire();
			return name;
		});
		// Returns the preselected name and the outcome, waiting up to 60 seconds for initialize to
		// end.
		return new Object[] { preselected, done.get(60, TimeUnit.SECONDS) };
	}

	@Test
	void severalConfigurationsAskAndTheLastChoiceIsPreselected() throws Exception {
		TestProgram.start();
		String saved = Files.readString(Path.of("path.json"));
		Preferences prefs = Preferences.userNodeForPackage(Resources.class);
		String savedChoice = prefs.get("Config", null);
		String iface = new File("config/InterfaceFile.json").getAbsolutePath();
		Files.writeString(Path.of("path.json"), new JSONArray().put(new JSONObject().put("Name", "A").put("InterfaceFile", iface))
				.put(new JSONObject().put("Name", "B").put("InterfaceFile", iface)).toString());
		// With no remembered Config preference, the selector starts on the first entry, A.
		prefs.remove("Config");
		try {
			Object[] first = initializeAndChoose("B");
			assertEquals("A", first[0]);
			assertNull(first[1]);
			assertEquals("B", Resources.getConfigPathFile().getName());

			// A null choice cancels; the selector now preselects B, the previous answer, and the
			// cancelled initialize fails with InscoperNoSelectedConfigException.
			Object[] next = initializeAndChoose(null);
			assertEquals("B", next[0]);
			assertInstanceOf(InscoperNoSelectedConfigException.class, next[1]);
		} finally {
			Files.writeString(Path.of("path.json"), saved);
			Resources.uninit();
			Resources.initialize();
			// The preference is put back last, after the reinitialisation.
			if (savedChoice == null)
				prefs.remove("Config");
			else
				prefs.put("Config", savedChoice);
		}
	}

	private static File write(File dir, String name, Object content) throws Exception {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), content.toString());
		return file;
	}

	private static List<String> names(ResourcesElemManager<?> manager) {
		return manager.getElemsReadOnly().stream().map(Object::toString).toList();
	}

	@Test
	void resourceFilesAreLoadedAndABrokenOneIsSkippedWithALogLine() throws Exception {
		TestProgram.start();
		JSONObject element = new JSONObject().put("Id", new JSONObject().put("DeviceId", "FilterWheel").put("SubDeviceId", "Position"))
				.put("Value", "GFP").put("Used", true);
		// One file goes into each library folder, plus a channel file cut off inside its Elements
		// array; the broken file's name is expected in the error output.
		List<File> files = List.of(
				write(Resources.getChannelsDirectory(), "TestChannel.cbc", new JSONObject().put("Name", "TestChannel").put("Elements", new JSONArray().put(element))),
				write(Resources.CAMERA_PRESET_DIRECTORY, "TestPreset.json", new JSONObject().put("Name", "TestPreset")),
				write(Resources.WELL_PLATE_PATTERNS, "TestPattern.json", "{\"Name\":\"TestPattern\",\"Wells\":[\"A1\"],\"Points\":[{\"x\":0,\"y\":5}]}"),
				write(Resources.SUPPORTED_PYTHON_SCRIPTS, "TestScript.json", "{\"Name\":\"TestScript\",\"Script\":\"script.py\"}"),
				write(Resources.getChannelsDirectory(), "Broken.cbc", "{\"Elements\":["));
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try {
			// System.err is swapped only around the reload so that assertion messages print
			// normally; the finally block restores it again if the reload throws.
			System.setErr(new PrintStream(log, true));
			Resources.reloadResourceFiles();
			System.setErr(err);
			// The channel list is compared exactly, so the broken file must be skipped rather than
			// half loaded; the other libraries are only checked with contains.
			assertEquals(List.of("TestChannel"), names(Resources.getChannelsManager()));
			// The element's value is looked up by the SubDeviceId made from its Id's DeviceId and
			// SubDeviceId.
			assertEquals("GFP", Resources.getChannelsManager().getElemsReadOnly().get(0).get(new SubDeviceId("FilterWheel", "Position")).getValue());
			assertTrue(names(Resources.getCameraPresetsManager()).contains("TestPreset"));
			assertTrue(names(Resources.getWellPlatePatternManager()).contains("TestPattern"));
			assertTrue(names(Resources.getPythonScriptManager()).contains("TestScript"));
			assertTrue(log.toString().contains("Broken.cbc"), log.toString());
		} finally {
			System.setErr(err);
			files.forEach(File::delete);
			Resources.reloadResourceFiles();
		}
	}

	@Test
	void whiteBalanceAndLastProjectAreSavedAndReadBack(@TempDir Path dir) throws Exception {
		TestProgram.start();
		File lastProject = new File("lastLoadedProject");
		String savedProject = lastProject.isFile() ? Files.readString(lastProject.toPath()) : null;
		File balanceFile = new File(Resources.WHITE_BALANCE_DIR, "TestCamera");
		try {
			// The balance is saved to a file named after the camera in WHITE_BALANCE_DIR and read
			// back with the same three gains.
			assertTrue(Resources.saveWhiteBalance(new WhiteBalance(1.5, 1, 0.5), "TestCamera"));
			WhiteBalance balance = Resources.loadWhiteBalance("TestCamera");
			assertEquals(List.of(1.5, 1.0, 0.5), List.of(balance.getRed(), balance.getGreen(), balance.getBlue()));
			// Saving null also reports success, and the result is read back with a red gain of
			// 1.0.
			assertTrue(Resources.saveWhiteBalance(null, "TestCamera"));
			assertEquals(1.0, Resources.loadWhiteBalance("TestCamera").getRed());
			assertNull(Resources.loadWhiteBalance("NoCamera"));

			File project = Files.createFile(dir.resolve("project.cbf")).toFile();
			Resources.setLastLoadedProject(project.getPath());
			// Setting null leaves project.cbf as the last project, while setting a .txt file makes
			// the getter give null.
			Resources.setLastLoadedProject(null);
			assertEquals(project, Resources.getLastLoadedProject());
			Resources.setLastLoadedProject(Files.createFile(dir.resolve("notes.txt")).toString());
			assertNull(Resources.getLastLoadedProject());
		} finally {
			// The lastLoadedProject file in the working folder is put back as it was, or removed
			// if it did not exist; the temporary directory takes the project files with it.
			balanceFile.delete();
			if (savedProject == null)
				lastProject.delete();
			else
				Files.writeString(lastProject.toPath(), savedProject);
		}
	}
}
