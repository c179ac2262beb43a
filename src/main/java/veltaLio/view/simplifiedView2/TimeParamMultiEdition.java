/*
 * Table editor for time nodes, with at most one row per graph element. refreshLocalData builds a
 * single TimeParamEditionFields from each element's DimensionLoopNode2 that holds a TimeSummary.
 * getLocalData turns each element's first row back into a new Time node carrying the element's
 * current name.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.TimeSummary;

import com.inscoper.graph.GraphElem;
import com.inscoper.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.inscoper.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.DimensionLoopNode2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TimeParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, TimeParamEditionFields>{

	public TimeParamMultiEdition() {
		addColumn("Name", "name",new String[] {"textCol"});
		addColumn("Total Cycles", "cycleNbField",new String[] {"dataNumberCol"});
		addColumn("Burst Mode", "burstModeField",new String[] {"burstModeCol"});
		addColumn("Interval", "intervalField",new String[] {"intervalCol"});
		addColumn("Total Duration", "totalDuration",new String[] {"textCol"});
	}

	public void onErrorStatusChange() {
		
	}

	public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
		List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
		for(GraphElem<AcqNode> elem:getGraphElems()) {
			List<TimeParamEditionFields> items = getItems(elem);
			// Elements without rows produce no pair and are left out of the result.
			if(!items.isEmpty()) {
				// Only the first row is read, matching the single row that refreshLocalData sets.
				TimeParamEditionFields fields = items.get(0);
				DimensionLoopNode2 dimNode = new DimensionLoopNode2(VeltaLioNodeType.Time, fields.getDimensionSummary());
				dimNode.setName(elem.getData().getName());
				res.add(new Pair<GraphElem<AcqNode>, AcqNode>(elem, dimNode));
			}
		}
		return res;
	}

	public void refreshLocalData() {
		for(GraphElem<AcqNode> elem:getGraphElems()) {
			AcqNode data = elem.getData();
			// Unlike the tiling and position editors, this checks only the summary class, not the
			// node type.
			if(data instanceof DimensionLoopNode2) {
				DimensionSummary dimension = ((DimensionLoopNode2) data).getDimension();
				if(dimension instanceof TimeSummary) {
					// The singleton list cannot be modified, so rows of an element are replaced
					// rather than added to.
					setItems(elem, Collections.singletonList(new TimeParamEditionFields(data.getName(), (TimeSummary) dimension)));
				}
			}
		}
	}
}
