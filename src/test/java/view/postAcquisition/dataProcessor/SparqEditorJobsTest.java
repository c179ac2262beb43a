/*
 * Builds the SPARQ parameter editor from its generator and checks that parameters given to it come
 * back unchanged. It then closes and reinitialises the Sparq device to check that the target
 * thickness row leaves and returns with it, and that the editor follows the device's thickness
 * value.
 */
package view.postAcquisition.dataProcessor;

import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessor2;

import com.inscoper.api.SubDeviceId;

import javafx.scene.layout.GridPane;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The SPARQ parameter editor, through its generator, entered behind the licence gate. */
class SparqEditorJobsTest {

	@Test
	void editorEditsParametersAndItsThicknessRowFollowsTheDevice() throws Exception {
		TestProgram.start();
		SparqProcessorGenerator generator = new SparqProcessorGenerator(SparqDataProcessor2::new);
		DataProcessorParamEditor<JSONObject> editor = fx(generator::createEditor);
		GridPane grid = (GridPane) editor.getNode();
		JSONObject params = new JSONObject("{\"nGuardband\": 3, \"waveletGaussiansRatio\": 0.5, \"targetThickness\": 7, \"nCorrect\": 1, "
				+ "\"cameraGain\": 2.5, \"readoutNoise\": 1.5, \"fScaleFactor\": 0.25}");
		fx(() -> editor.accept(params));
		// similar compares JSON content, not key order; the editor's output serves as the failure
		// message.
		assertTrue(params.similar(fx(editor::get)), fx(editor::get).toString());

		// without its device the thickness row goes (and the thickness is no longer given), with it the row comes back
		InscoperDeviceManagerV2 manager = AllDevices.getInscoperDeviceManager();
		int rows = fx(() -> grid.getChildren().size());
		fx(() -> manager.closeDevice("Sparq"));
		// The thickness row is two grid children, so the test compares child counts before and
		// after closing.
		assertEquals(rows - 2, (int) fx(() -> grid.getChildren().size()));
		// With the device closed, the editor gives 0 for targetThickness.
		assertEquals(0, fx(editor::get).getDouble("targetThickness"));
		fx(() -> {
			try {
				manager.initDevice("Sparq");
			} catch (Exception e) {
				// initDevice throws a checked exception, which the lambda cannot, so it is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
		assertEquals(rows, (int) fx(() -> grid.getChildren().size()));
		Device thickness = AllDevices.getDevice(new SubDeviceId("Sparq", "TargetThickness"));
		fx(() -> thickness.setValue(6.0));
		// The editor may catch up later, so the test waits; an exception while reading counts as
		// not yet.
		waitFor(() -> {
			try {
				return fx(editor::get).getDouble("targetThickness") == 6;
			} catch (Exception e) {
				return false;
			}
		});
		fx(() -> thickness.setValue(5.0));
	}
}
