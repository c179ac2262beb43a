/*
 * Tests the Protocol tab's tables against the protocol file. Named loop nodes are saved with
 * Protocol.save, and the tab's first action button fills the positions, tiling and time tables
 * from the file. Rows are then edited, the second button writes them back, and both Protocol.load
 * and a second opening show the edits. A second test starts only the toolkit and turns a time
 * summary into a time row and back.
 */
package veltaLio.view.simplifiedView2;

import static main.application.TestProgram.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.TimeSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;

import com.inscoper.api.SubDeviceId;
import com.inscoper.graph.GraphElem;

import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.TestProgram;

import org.junit.jupiter.api.Test;

import veltaLio.model.Protocol;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.DimensionLoopNode2;
import veltaLio.model.node.VeltaLioNodeType;

/** The Protocol tab's tables over the protocol file, through the running program. */
class ProtocolTablesTest {
	private static final SubDeviceId X = new SubDeviceId("Stage", "X");

	/**
	 * Wraps a named loop node of the given type and dimension in a graph element, the form that
	 * the protocol list holds.
	 */
	private static GraphElem<AcqNode> node(VeltaLioNodeType type, String name, basicElement.mda.summary.DimensionSummary dim) {
		DimensionLoopNode2 node = new DimensionLoopNode2(type, dim);
		node.setName(name);
		return new GraphElem<>(node);
	}

	/**
	 * Builds a position with the given stage X and a fixed Y of 5.
	 */
	private static PositionObj position(double x) {
		return new PositionObj(null, null, Map.of(), null, true).put(X, x).put(new SubDeviceId("Stage", "Y"), 5.0);
	}

	private static double x(PositionObj position) {
		return ((Number) position.get(X).getValue()).doubleValue();
	}

	@Test
	void tablesShowTheLoopNodesAndApplyWritesTheEditsBack() throws Exception {
		TabPane tabs = TestProgram.find(TestProgram.start().getScene().getRoot(), TabPane.class).get(0);
		// The Protocol tab holds a scroll pane over a box whose children include, in order, the
		// action buttons, then the positions and tiling tables, with the time table at index 4.
		List<Node> content = ((VBox) ((ScrollPane) tabs.getTabs().stream().filter(t -> t.getText().equals("Protocol")).findFirst().orElseThrow().getContent()).getContent()).getChildren();
		List<Node> actions = ((HBox) content.get(0)).getChildren();
		PositionsParamMultiEdition positions = (PositionsParamMultiEdition) content.get(1);
		TilingParamMultiEdition tiling = (TilingParamMultiEdition) content.get(2);
		TimeParamMultiEdition time = (TimeParamMultiEdition) content.get(4);
		// The registry's X value from before the test, written back to the controller at the end.
		Object oldX = AllDevices.getDevice(X).getValue();
		try {
			Protocol.save(List.of(node(VeltaLioNodeType.Position, "P1", new MultiPositionsSummary(null, 0, List.of(position(10), position(20)), true)),
					node(VeltaLioNodeType.Position, "P2", new MultiPositionsSummary(null, 0, List.of(position(30)), true)),
					node(VeltaLioNodeType.Tiling, "T", new MosaicSummary(null, List.<MosaicElem>of(new RectangleMosaicElem(), new RectangleMosaicElem()), 0, true)),
					node(VeltaLioNodeType.Time, "L", new TimeSummary(null, 20, 0, 500000, true, false))));
			// Fired on the FX thread; the first button fills the tables from the file.
			fx(((Button) actions.get(0))::fire);
			// There is one row per position across both position nodes (2 + 1), one per mosaic
			// element and one per time node.
			assertEquals(List.of(3, 2, 1), fx(() -> List.of(positions.getTableView().getItems().size(), tiling.getTableView().getItems().size(), time.getTableView().getItems().size())));
			// Rows follow the save order, so the third row belongs to P2.
			assertEquals("P2", positions.getTableView().getItems().get(2).getName());

			// Get takes the stage position into the row; an overlap and an interval are edited
			InscoperDeviceManagerV2.getBridge().setValue(X, "777");
			// Get on the second row takes the 777 just set on the controller; the overlap is
			// entered in percent and the interval in milliseconds, and then the second button
			// writes everything to the file.
			fx(() -> {
				positions.getTableView().getItems().get(1).getGetBtn().fire();
				tiling.getTableView().getItems().get(1).getOverlapField().setValue(25);
				time.getTableView().getItems().get(0).getIntervalField().setTotalDuration(1500);
				((Button) actions.get(1)).fire();
			});
			List<GraphElem<AcqNode>> saved = Protocol.load();
			// P1's first position keeps 10, and its second takes the 777 read by Get.
			assertEquals(List.of(10.0, 777.0), ((MultiPositionsSummary) ((DimensionLoopNode2) saved.get(0).getData()).getDimension()).getPositions().stream().map(ProtocolTablesTest::x).toList());
			// An overlap of 25 in the field is stored as 0.25.
			assertEquals(0.25, ((MosaicSummary) ((DimensionLoopNode2) saved.get(2).getData()).getDimension()).getMosaicElems().get(1).getOverlapBase(), 1e-9);
			TimeSummary savedTime = (TimeSummary) ((DimensionLoopNode2) saved.get(3).getData()).getDimension();
			// The 1500 ms interval is stored in microseconds, 1500 × 1000 = 1500000, and the node
			// keeps its name.
			assertEquals(1500000, savedTime.getInterval());
			assertEquals("L", saved.get(3).getData().getName());

			// Reopening shows the same values
			fx(((Button) actions.get(0))::fire);
			assertEquals(777.0, x(positions.getTableView().getItems().get(1).getPosition()));
			assertEquals(25.0, tiling.getTableView().getItems().get(1).getOverlapField().getValue(), 1e-9);
			assertEquals(1500, time.getTableView().getItems().get(0).getIntervalField().getTotalDuration());
		} finally {
			Protocol.getFile().delete();
			InscoperDeviceManagerV2.getBridge().setValue(X, String.valueOf(oldX));
			// After the controller is set back, updateValueSync brings the registry's value in
			// line, and the tables are refilled once the file is gone.
			AllDevices.getDevice(X).updateValueSync();
			fx(((Button) actions.get(0))::fire);
		}
	}

	@Test
	void timeRowRoundTripKeepsTheIntervalAndTheUse() throws Exception {
		TestProgram.startToolkit();
		// Built on the FX thread as a row of fields; only the toolkit is needed, not the program.
		TimeSummary rebuilt = fx(() -> new TimeParamEditionFields("L", new TimeSummary(null, 20, 0, 500000, true, false)).getDimensionSummary());
		assertEquals(500000, rebuilt.getInterval());
		assertEquals(20, rebuilt.getImageNumber());
		assertTrue(rebuilt.isUsed());
		// The total of 10s is 20 images × 500000 µs, that is 20 × 0.5 s.
		assertEquals("10s", fx(() -> new TimeParamEditionFields("L", rebuilt).getTotalDuration()));
	}
}
