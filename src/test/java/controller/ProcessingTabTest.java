/*
 * Drives the Processing tab of the running program through the FX thread. It checks the processor
 * kinds offered in its combo box, and that a saved chart naming a LIVE_SR processor loads with
 * that entry as ERROR. It also checks that running FOCUS_MAX on the last data set fills the result
 * list and shows an image. UI reads and actions go through fx, and waitFor polls for results
 * produced in the background. ProcessorsTest supplies the z-stack data and reads pixel values
 * back.
 */
package controller;

import static basicElement.mda.postAcquisition.dataProcessor.ProcessorsTest.pixels;
import static basicElement.mda.postAcquisition.dataProcessor.ProcessorsTest.zStack;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;

import controller.postAcquisition.ProcessingRun;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import main.application.Resources;
import main.application.TestProgram;

import org.junit.jupiter.api.Test;

import view.postAcquisition.dataProcessor.DataProcessorType;
import view.postAcquisition.mosaic.MyImageView;

/** The Processing tab of the running program. */
class ProcessingTabTest {

	private static Tab processingTab() throws Exception {
		TabPane tabs = TestProgram.find(TestProgram.start().getScene().getRoot(), TabPane.class).get(0);
		// The tab is found by its text, so renaming the tab breaks every test here.
		return tabs.getTabs().stream().filter(t -> t.getText().equals("Processing")).findFirst().orElseThrow();
	}

	/** The node of exactly this class (not the lists of the combo boxes). */
	private static Node find(Node content, Class<?> type) throws Exception {
		// lookupAll("*") walks the whole subtree under the content, including the content node
		// itself.
		return fx(() -> content.lookupAll("*").stream().filter(n -> n.getClass() == type).findFirst().orElseThrow());
	}

	@Test
	void listsTheOfferedKinds() throws Exception {
		Node content = processingTab().getContent();
		// The first node with the combo-box style class is taken as the kind selector.
		ComboBox<?> types = (ComboBox<?>) fx(() -> content.lookup(".combo-box"));
		// The order and the exact set are checked. LIVE_SR, which the saved chart below names, is
		// not in this list.
		assertEquals(List.of(DataProcessorType.RAW_DATA, DataProcessorType.NO_PROCESSOR, DataProcessorType.FOCUS_AVERAGE, DataProcessorType.FOCUS_MAX,
				DataProcessorType.TIME_AVERAGE, DataProcessorType.TIME_MAX, DataProcessorType.DIMENSION_FILTER, DataProcessorType.FILTER,
				DataProcessorType.MULTI_CHANNEL_MERGE, DataProcessorType.CHANNEL_MULTICOLOR, DataProcessorType.CONFOCAL_SPECTRO,
				DataProcessorType.SPECTROGRAPHE_EXPORT, DataProcessorType.SHADING_CORRECTION, DataProcessorType.SHADING_CORRECTION2,
				DataProcessorType.STANDARD_DEVIATION_ON_FLY), types.getItems());
	}

	@Test
	void aSavedChainRunsNoGatedKind() throws Exception {
		TestProgram.start();
		File file = new File(Resources.DATAPROCESSOR_CHARTS_DIR, "Gated.json");
		// The chart names FOCUS_MAX and LIVE_SR, the second with empty parameters.
		Files.writeString(file.toPath(), "{\"Name\":\"Gated\",\"Processors\":[{\"Type\":\"FOCUS_MAX\"},{\"Type\":\"LIVE_SR\",\"Params\":{}}]}");
		try {
			// Reloading makes the manager read the new file. The finally block deletes it and
			// reloads again, so later tests never see this chart.
			fx(Resources::reloadResourceFiles);
			List<DataProcessorType> kinds = Resources.getDataProcAndChartsManager().getElemsReadOnly().stream().filter(c -> c.getName().equals("Gated"))
					.findFirst().orElseThrow().getProcessors().stream().map(g -> g.getType()).toList();
			// The FOCUS_MAX entry loads as itself, while the LIVE_SR entry comes back as ERROR.
			assertEquals(List.of(DataProcessorType.FOCUS_MAX, DataProcessorType.ERROR), kinds);
		} finally {
			file.delete();
			fx(Resources::reloadResourceFiles);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	void reducesTheLastDataSetAndShowsIt() throws Exception {
		Tab tab = processingTab();
		Node content = tab.getContent();
		ComboBox<DataProcessorType> types = (ComboBox<DataProcessorType>) fx(() -> content.lookup(".combo-box"));
		ListView<MdaImage> results = (ListView<MdaImage>) find(content, ListView.class);
		MyImageView view = (MyImageView) find(content, MyImageView.class);
		Tab before = fx(() -> tab.getTabPane().getSelectionModel().getSelectedItem());
		// The stack becomes the data set that the run button processes. It is reset to null in
		// finally so that other tests start without it.
		ProcessingRun.setLastDataSet(zStack());
		try {
			fx(() -> {
				tab.getTabPane().getSelectionModel().select(tab);
				types.setValue(DataProcessorType.FOCUS_MAX);
				((Button) content.lookup(".button")).fire();
			});
			// One result per time point of the stack. The second result carries time index 1.
			waitFor(() -> results.getItems().size() == 2);
			assertEquals(new ImageIndex(0, 1, 0, 0), results.getItems().get(1).getImageIndex());
			// Each result holds, for each pixel, the maximum over the planes of its time point, as
			// zStack builds them: {20, 100} and {21, 101}.
			assertArrayEquals(new int[] { 20, 100 }, pixels(results.getItems().get(0)));
			assertArrayEquals(new int[] { 21, 101 }, pixels(results.getItems().get(1)));
			// A positive fit width shows that the view has been given an image to display.
			waitFor(() -> view.getFitWidth() > 0);
		} finally {
			ProcessingRun.setLastDataSet(null);
			// Gives the selection back to the tab that was shown before the test.
			fx(() -> tab.getTabPane().getSelectionModel().select(before));
		}
	}
}
