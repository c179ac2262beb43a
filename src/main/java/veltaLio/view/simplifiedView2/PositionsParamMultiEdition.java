/*
 * Edits position-list nodes of an acquisition graph as a table with one row per PositionObj of
 * each graph element. refreshLocalData reads every element whose node is a Position
 * DimensionLoopNode2 holding a MultiPositionsSummary, turns each position into a
 * PositionsParamEditionFields row and loads that summary's move strategy into one shared
 * XyMoveStrategyView. getLocalData goes the other way and builds a new DimensionLoopNode2 per
 * element from its rows and that same view. Because a single strategy view serves all elements,
 * the strategy loaded last by refreshLocalData is the one written into every node getLocalData
 * builds. showTableView puts the strategy view above the table only when the microscope config
 * allows it.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.inscoper.graph.GraphElem;
import com.inscoper.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.inscoper.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.DimensionLoopNode2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.layout.VBox;

import main.application.Resources;

import view.configuration.mda.XyMoveStrategyView;

public class PositionsParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, PositionsParamEditionFields>{
	private XyMoveStrategyView moveStrategy;
	
	public PositionsParamMultiEdition() {
		getStyleClass().add("tilingParamMultiEdition");
		addColumn("", "active",new String[] {"textCol"});
		
		addColumn("Name", "name",new String[] {"textCol"});
		addColumn("", "groupName",new String[] {"textCol"});
		addColumn("Coordinates", "coordinates",new String[] {"coordinatesColumn"});
		addColumn("Move to", "gotoBtn",new String[] {"gotoCol"});
		addColumn("Get", "getBtn",new String[] {"gotoCol"});
	}
	
	@Override
	protected void showTableView() {
		VBox positionsRoot = new VBox();
		if (Resources.getMicroscopeConfig().isXyMoveStratAvailable()) {
			positionsRoot.getChildren().add(getMoveStrategy());
		}
		positionsRoot.getChildren().add(getTableView());
		positionsRoot.getStyleClass().add("veltaLioTilingContent");
		setRoot(positionsRoot);
	}
	
	/**
	 * Created on first use, so getLocalData and refreshLocalData can read and write the strategy
	 * before the view is ever shown.
	 */
	private XyMoveStrategyView getMoveStrategy() {
		if(moveStrategy==null) {
			moveStrategy = new XyMoveStrategyView();
		}
		return moveStrategy;
	}
	
	public void onErrorStatusChange() {
		
	}

	/**
	 * Each call returns new nodes and leaves the graph elements unchanged. An element with no rows
	 * still yields a node, with an empty position list.
	 */
	public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
		List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
		for(GraphElem<AcqNode> elem:getGraphElems()) {
			List<PositionsParamEditionFields> items = getItems(elem);
			List<PositionObj> positions = new ArrayList<>();
			for(PositionsParamEditionFields param:items) {
				positions.add(param.getPosition());
			}
			MultiPositionsSummary summary = new MultiPositionsSummary(null,0,positions,true);
			summary.setMoveStrategy(getMoveStrategy().getXyMoveStrategy());
			DimensionLoopNode2 dimNode = new DimensionLoopNode2(VeltaLioNodeType.Position, summary);
			// The name is copied from the element's current node, so the replacement node keeps
			// it.
			dimNode.setName(elem.getData().getName());
			res.add(new Pair<GraphElem<AcqNode>, AcqNode>(elem, dimNode));
		}
		return res;
	}

	public void refreshLocalData() {
		for(GraphElem<AcqNode> elem:getGraphElems()) {
			AcqNode data = elem.getData();
			// Elements that fail this check are skipped, so their rows and the shared move
			// strategy keep their previous values.
			if(data.getType()==VeltaLioNodeType.Position && data instanceof DimensionLoopNode2 && ((DimensionLoopNode2) data).getDimension() instanceof MultiPositionsSummary) {
				MultiPositionsSummary dimension = (MultiPositionsSummary) ((DimensionLoopNode2) data).getDimension();
				List<PositionsParamEditionFields> params = new ArrayList<>();
				for(PositionObj position:dimension.getPositions()) {
					// Every row of one element gets the node's name and the summary's axis.
					params.add(new PositionsParamEditionFields(data.getName(), position, dimension.getAxis()));
				}
				setItems(elem,params);
				getMoveStrategy().setXyMoveStrategy(dimension.getMoveStrategy());
			}
		}
	}
}
