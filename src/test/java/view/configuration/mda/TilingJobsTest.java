/*
 * Drives the tiling pane of the multi-dimensional acquisition setup inside the running program and
 * checks the tiles it plans and the focus map it records. The @BeforeAll start calls
 * TestProgram.start once and keeps the acquisition controller, its tiling controller and the
 * tiling view in static fields that both tests share. Because of that sharing, each test removes
 * the mosaic it added, and the second test also puts the stage and focus devices back. addMosaic
 * is the common path: it appends a row, opens its editor, fills the tile counts, overlap and path
 * mode, then confirms.
 */
package view.configuration.mda;

import static main.application.TestProgram.find;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.MosaicPathMode;
import basicElement.mda.summary.xyDimension.PositionObj;

import controller.TabSelecterCtrl;
import controller.configuration.mda.MdaGlobalCtrl;
import controller.configuration.mda.MosaicDimensionCtrl;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import main.application.TestProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/** The tiling pane's jobs on the simulated controller, through the running program. */
class TilingJobsTest {
	/**
	 * Set once in start and never reset, so any row or device change a test leaves behind is seen
	 * by the next test.
	 */
	private static MdaGlobalCtrl mda;
	private static MosaicDimensionCtrl mosaic;
	private static MosaicDimensionView view;

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
		mda = TabSelecterCtrl.getMultiMdaCtrl();
		mosaic = mda.getMosaic();
		// The cast assumes the tiling controller's view is a MosaicDimensionView; the tests read
		// its rows and its editor through it.
		view = (MosaicDimensionView) mosaic.getView();
	}

	/** Adds a mosaic at the current position and edits it as its editor's fields and confirm button do. */
	private static MosaicElemView addMosaic(int xNb, int yNb, double overlap, MosaicPathMode mode) throws Exception {
		fx(mosaic::addNewElem);
		// The last row is taken as the new one; this relies on addNewElem appending to the end of
		// the view's list.
		MosaicElemView row = view.getData().get(view.getData().size() - 1);
		fx(() -> {
			row.setTag("A1");
			// edit(row) must come before getMosaicElemEditView, so that the editor read next holds
			// this row.
			mosaic.edit(row);
			MosaicElemEditViewAll edit = view.getMosaicElemEditView();
			edit.xTileNb.setValue(xNb);
			edit.yTileNb.setValue(yNb);
			edit.overlap.setValue(overlap);
			edit.pathMode.setMosaicMode(mode);
			mosaic.confirmMosaicElemEdition(edit.getMosaicElem(), true);
		});
		return row;
	}

	/**
	 * Snake path with 3 columns and 2 rows at 20% overlap gives 3 × 2 = 6 tiles; the asserts below
	 * fix their order and their place relative to the stage's X.
	 */
	@Test
	void tilingMosaicIsEditedAndListsItsTilesInPathOrder() throws Exception {
		fx(() -> mda.getPositions().showMosaicDimension());
		// A non-null parent shows that the tiling view is now placed in the pane.
		assertNotNull(view.getParent());
		AxisEditorParams axis = mosaic.getAxis();
		double x0 = ((Number) AllDevices.getDevice(axis.getxAxis()).getValue()).doubleValue();
		MosaicElemView row = addMosaic(3, 2, 20, MosaicPathMode.SNAKE);
		// The text is columns x rows : tile count, then the overlap as a percent on a second line.
		assertEquals("3x2 : 6\n20%", row.getNbPositionText().getText());
		assertEquals("A1", row.getData().getTag());
		assertEquals(6, mosaic.imageNbProperty().get());

		List<PositionObj> tiles = fx(() -> mosaic.getSummary(true, false)).getPositions();
		assertEquals(6, tiles.size());
		double[] x = tiles.stream().mapToDouble(p -> MosaicElem.value(p, axis.getxAxis())).toArray();
		double[] y = tiles.stream().mapToDouble(p -> MosaicElem.value(p, axis.getyAxis())).toArray();
		// With 3 columns, index 1 is the middle column, which the test expects at the stage's X as
		// read before the mosaic was added.
		assertEquals(x0, x[1], 1e-6);
		// Snake order: left to right on the first row, a step in y without moving x (x[2] ==
		// x[3]), then right to left; y is equal within each row and differs between rows.
		assertTrue(x[0] < x[1] && x[1] < x[2] && x[2] == x[3] && x[3] > x[4] && x[4] > x[5]);
		assertTrue(y[0] == y[2] && y[3] == y[5] && y[0] != y[3]);

		// Removing the only row empties the list and drops the image count back to 0; switching
		// back must put the position list view into the scene again.
		fx(() -> mosaic.remove(row));
		assertTrue(view.getData().isEmpty());
		assertEquals(0, mosaic.imageNbProperty().get());
		fx(mosaic::showMultiPositionDimension);
		assertNotNull(mda.getPositions().getView().getParent());
	}

	/**
	 * Two tiles in read order at 10% overlap, with focus searched per tile. The simulated sample
	 * is sharp on a plane that depends on X, so two tiles at different X must give two different
	 * focus values, each within 0.5 of 0.01 × X, and each tile's planned Z must equal its focus
	 * map point.
	 */
	@Test
	void focusMapKeepsTheSharpestPlaneOfEachTile() throws Exception {
		AxisEditorParams axis = mosaic.getAxis();
		Device xDevice = AllDevices.getDevice(axis.getxAxis());
		Device yDevice = AllDevices.getDevice(axis.getyAxis());
		Device zDevice = AllDevices.getDevice(axis.getFocusAxis());
		// Stage X and Y are kept so they can be restored at the end, since the devices outlive
		// this test.
		Object x0 = xDevice.getValue();
		Object y0 = yDevice.getValue();
		// The simulated sample is sharpest on the plane 0.01 x (camera entry of config/ControllerDevices.json).
		fx(() -> zDevice.setValue(2.0));
		MosaicElemView row = addMosaic(2, 1, 10, MosaicPathMode.READ);
		fx(view::switchToMultipleFocusMap);
		fx(() -> mosaic.getMultipleAutofocusMapCtrl().start(1, 7));
		// The focus map is read only once it holds points.
		waitFor(() -> !row.getData().getFocusMap().isEmpty());

		List<PositionObj> focusMap = row.getData().getFocusMap();
		List<PositionObj> tiles = fx(() -> mosaic.getSummary(true, false)).getPositions();
		assertEquals(2, focusMap.size());
		for (int i = 0; i < 2; i++) {
			PositionObj point = focusMap.get(i);
			double plane = 0.01 * MosaicElem.value(point, axis.getxAxis());
			assertEquals(plane, MosaicElem.value(point, axis.getFocusAxis()), 0.5);
			// Tile i of the summary takes its focus axis value from focus map point i, to within
			// 1e-9.
			assertEquals(MosaicElem.value(point, axis.getFocusAxis()), MosaicElem.value(tiles.get(i), axis.getFocusAxis()), 1e-9);
		}
		assertNotEquals(MosaicElem.value(focusMap.get(0), axis.getFocusAxis()), MosaicElem.value(focusMap.get(1), axis.getFocusAxis()));

		// planes beyond the focus range fail the run, which keeps the focus map
		Button start = fx(() -> find(find(view, MultipleAutoFocusMapView.class).get(0), Button.class).stream().filter(b -> b.getGraphic() instanceof FontIcon f && f.getIconCode() == Ionicons.ION_PLAY).findFirst().get());
		fx(() -> mosaic.getMultipleAutofocusMapCtrl().start(10000, 7));
		waitFor(() -> !start.isDisabled());
		// The list kept before the failing run must still equal the row's focus map.
		assertEquals(focusMap, row.getData().getFocusMap());
		// closes the error shown
		fx(() -> List.copyOf(Window.getWindows()).stream().filter(w -> w.getScene().getRoot() instanceof DialogPane).forEach(Window::hide));

		// Puts everything back for later tests: table view, no row, stage X and Y as read at the
		// start, and focus at 0.0.
		fx(() -> {
			view.switchToTableView();
			mosaic.remove(row);
			xDevice.setValue(x0);
			yDevice.setValue(y0);
			zDevice.setValue(0.0);
		});
	}
}
