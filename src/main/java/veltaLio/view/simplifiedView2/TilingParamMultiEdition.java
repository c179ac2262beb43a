/*
 * Edits tiling nodes as a table with one TilingParamEditionFields row per MosaicElem, and acts as
 * the MosaicDimensionCtrlI controller for the sub-views it swaps in as its root. refreshLocalData
 * loads rows and a shared move strategy from each Tiling node holding a MosaicSummary.
 * getLocalData builds a new DimensionLoopNode2 per element from those rows. A row's edit button
 * calls startEdition, which shows a MosaicElemEditView; its confirm and cancel callbacks return to
 * the table, and confirm also copies the edited element into the row and marks the project
 * modified. Focus-map, pattern and edit views are created lazily and reused, and the Start button
 * opens a multi-element focus-map view built on the table's own columns.
 */
package veltaLio.view.simplifiedView2;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.project.CurrentProject;

import com.inscoper.graph.GraphElem;
import com.inscoper.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.inscoper.utils.fx.pane.ExternalParameterViewContainer;
import com.inscoper.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.DimensionLoopNode2;

import controller.TabSelecterCtrl;
import controller.configuration.mda.MosaicDimensionCtrlI;
import controller.configuration.mda.MosaicFocusMapCtrl;
import controller.configuration.mda.PositionPatternCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import view.configuration.mda.MosaicElemEditView;
import view.configuration.mda.MosaicElemEditViewV1;
import view.configuration.mda.MultipleAutoFocusMapCtrl;
import view.configuration.mda.MultipleAutoFocusMapView;
import view.configuration.mda.PositionPatternView;
import view.configuration.mda.XyMoveStrategyView;

/**
 * Tiling editor. Provide a general tiling view for all tilings. Allow to edit tilings mosaicElems using a dedicated view {@link MosaicElemEditView} which can be embedded as a {@link ParameterView} using a {@link Pane} root
 *
 */
public class TilingParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, TilingParamEditionFields> implements MosaicDimensionCtrlI{
	private MosaicElemEditView editView;
	/**
	 * Row whose element is open in the edit view; set by startEdition and read by
	 * confirmMosaicElemEdition.
	 */
	private TilingParamEditionFields editingParam;
	private PositionPatternCtrl patternCtrl;
	private PositionPatternView patternView;
	private MosaicFocusMapCtrl focusMapCtrl;
	
	private MultipleAutoFocusMapView<TilingParamEditionFields> multiFocusMapView;
	private MultipleAutoFocusMapCtrl<TilingParamEditionFields> multiFocusMapCtrl;

	/**
	 * Kept so updateColumns can rebuild the table's columns after the focus-map view has worked on
	 * them. modeCol stays null when continuous acquisition is unavailable, so every use checks it.
	 */
	private TableColumn<TilingParamEditionFields, ?> activeCol,nameCol,coordCol,modeCol, overlapCol;
	private XyMoveStrategyView moveStrategy;
	
	public TilingParamMultiEdition(ExternalParameterViewContainer parameterContainer) {
		super(parameterContainer);
		getStyleClass().add("tilingParamMultiEdition");
		activeCol = addColumn("", "active",new String[] {"textCol"});
		nameCol = addColumn("Name", "name",new String[] {"textCol"});
		coordCol = addColumn("Coordinates", "coordinatesField",new String[] {"dataNumberCol"});
		// Without this feature the table has no mode column, and each row's mode combo is never
		// shown.
		if (Resources.getMicroscopeConfig().isContinuousAcquisitionAvailable()) {
			modeCol = addColumn("Mode", "modeField",new String[] {"dataNumberCol"});
		}
		overlapCol = addColumn("Overlap (%)", "overlapField",new String[] {"dataNumberCol"});
	}
	
	private XyMoveStrategyView getMoveStrategy() {
		if(moveStrategy==null) {
			moveStrategy = new XyMoveStrategyView();
		}
		return moveStrategy;
	}
	
	@Override
	protected void showTableView() {
		Button startBtn = new Button("Start");
		startBtn.getStyleClass().add("button-secondary");
		startBtn.setOnAction(e->{
			// The focus-map view and controller are built on the first click only and reused on
			// later clicks.
			if(multiFocusMapCtrl==null || multiFocusMapView==null) {
				// The active column is left out of this list; name, coordinates, optional mode and
				// overlap are each paired with true.
				List<Pair<TableColumn<TilingParamEditionFields, ?>, Boolean>> columnsVisibilities = new ArrayList<>();
				columnsVisibilities.add(new Pair<TableColumn<TilingParamEditionFields, ?>, Boolean>(nameCol, true));
				columnsVisibilities.add(new Pair<TableColumn<TilingParamEditionFields, ?>, Boolean>(coordCol, true));
				if(modeCol!=null) {
					columnsVisibilities.add(new Pair<TableColumn<TilingParamEditionFields, ?>, Boolean>(modeCol, true));
				}
				columnsVisibilities.add(new Pair<TableColumn<TilingParamEditionFields, ?>, Boolean>(overlapCol, true));
				// This callback runs when leaving the focus-map view. It restores the fixed column
				// set, shows confirm and cancel again and rebuilds the table root.
				multiFocusMapView = new MultipleAutoFocusMapView<TilingParamEditionFields>(getTableView().getColumns(), columnsVisibilities,getTableView(),()->{
					updateColumns();
					setConfirmCancelVisibility(true);
					showTableView();
				});
				multiFocusMapCtrl = new MultipleAutoFocusMapCtrl<TilingParamEditionFields>(multiFocusMapView, this);
				multiFocusMapView.setCtrl(multiFocusMapCtrl);
				multiFocusMapCtrl.setImageDisplayer(TabSelecterCtrl.getPreAcqImgDisplayer());
			}
			// Confirm and cancel stay hidden while the focus-map view is the root, until the
			// callback above restores them.
			setConfirmCancelVisibility(false);
			multiFocusMapView.switchToParameterView();
			setRoot(multiFocusMapView);
		});
		HBox header = new HBox(new Text("Focus Map"),startBtn);
		header.getStyleClass().add("paramHbox");
		VBox tilingRoot = new VBox();
		tilingRoot.getChildren().add(header);
		if (Resources.getMicroscopeConfig().isXyMoveStratAvailable()) {
			tilingRoot.getChildren().add(getMoveStrategy());
		}
		tilingRoot.getChildren().add(getTableView());
		tilingRoot.getStyleClass().add("veltaLioTilingContent");
		// Each call builds a new header and container, but the table and the move-strategy view
		// are the same instances every time.
		setRoot(tilingRoot);
	}
	
	private void updateColumns() {
		// Rebuilds the columns in a fixed order: active, name, coordinates, then mode when
		// present, then overlap.
		getTableView().getColumns().clear();
		getTableView().getColumns().add(activeCol);
		getTableView().getColumns().add(nameCol);
		getTableView().getColumns().add(coordCol);
		if(modeCol!=null) {
			getTableView().getColumns().add(modeCol);
		}
		getTableView().getColumns().add(overlapCol);
	}

	public void refreshLocalData() {
		for (GraphElem<AcqNode> elem : getGraphElems()) {
			AcqNode data = elem.getData();
			// Elements that fail this check are skipped, leaving their rows unchanged.
			if (data.getType() == VeltaLioNodeType.Tiling && data instanceof DimensionLoopNode2
					&& ((DimensionLoopNode2) data).getDimension() instanceof MosaicSummary) {
				MosaicSummary dimension = (MosaicSummary) ((DimensionLoopNode2) data).getDimension();
				List<TilingParamEditionFields> params = new ArrayList<>();
				for (MosaicElem mosaic : dimension.getMosaicElems()) {
					// Each row gets a reference to this editor so its edit button can call
					// startEdition.
					params.add(new TilingParamEditionFields(this, data.getName(), mosaic));
				}
				setItems(elem, params);
				// With several matching elements, the strategy of the last one is what the shared
				// view ends up holding.
				getMoveStrategy().setXyMoveStrategy(dimension.getMoveStrategy());
			}
		}
	}

	public void onErrorStatusChange() {
		
	}
	
	public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData(){
		List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
		for(GraphElem<AcqNode> elem:getGraphElems()) {
			List<TilingParamEditionFields> items = getItems(elem);
			List<MosaicElem> mosaics = new ArrayList<>();
			for(TilingParamEditionFields param:items) {
				// getData first writes the row's overlap and mode into its MosaicElem, so the new
				// summary holds the same element objects the rows wrap, now updated.
				mosaics.add(param.getData());
			}
			MosaicSummary summary = new MosaicSummary(null, mosaics, 0, true);
			summary.setMoveStrategy(getMoveStrategy().getXyMoveStrategy());
			DimensionLoopNode2 dimNode = new DimensionLoopNode2(VeltaLioNodeType.Tiling, summary);
			dimNode.setName(elem.getData().getName());
			res.add(new Pair<GraphElem<AcqNode>, AcqNode>(elem, dimNode));
		}
		return res;
	}

	@Override
	public AxisEditorParams getAxis() {
		// Also handed to the edit view when it is first created.
		return DeviceUtils.getDefaultAxis();
	}

	public void startEdition(TilingParamEditionFields tilingParamEditionFields) {
		editingParam = tilingParamEditionFields;
		MosaicElemEditView editViewLoc = getMosaicElemEdit();
		// getData flushes the row's current overlap and mode into the element before the edit view
		// receives it.
		editViewLoc.setMosaicElem(tilingParamEditionFields.getData());
		setRoot(editViewLoc.getNode());
		// Confirm and cancel are hidden until confirmMosaicElemEdition or cancelMosaicElemEdition
		// restores them.
		setConfirmCancelVisibility(false);
	}

	private MosaicElemEditView getMosaicElemEdit() {
		if(editView == null) {
			// Built once and wired to this editor as its controller; the axis is set only at
			// creation.
			editView = new MosaicElemEditViewV1();
			editView.setCtrl(this);
			editView.setAxis(getAxis());
		}
		return editView;
	}
	
	@Override
	public void confirmMosaicElemEdition(MosaicElem mosaicElem, boolean overwrite) {
		// When no edit was ever started, confirming only returns to the table.
		if(editingParam!=null) {
			// setData replaces the row's element and refreshes its widgets from it.
			editingParam.setData(mosaicElem);
			CurrentProject.setModified(true);
		}
		showTableView();
		setConfirmCancelVisibility(true);
	}

	@Override
	public void cancelMosaicElemEdition() {
		showTableView();
		setConfirmCancelVisibility(true);
	}
	
	@Override
	public void clear() {
		super.clear();
		// Only the edit view and the multi-element focus-map controller are cleared, and only if
		// they were already created.
		if(editView!=null) {
			editView.clear();
		}
		if(multiFocusMapCtrl!=null) {
			multiFocusMapCtrl.clear();
		}
	}
	
	public MosaicFocusMapCtrl getFocusMapCtrl() {
		if(focusMapCtrl==null) {
			// Asking for the focus-map creator builds the edit view if needed. Controller and
			// creator are linked in both directions once.
			focusMapCtrl = new MosaicFocusMapCtrl(this, getMosaicElemEdit().getFocusMapCreator());
			getMosaicElemEdit().getFocusMapCreator().setCtrl(focusMapCtrl);
		}
		return focusMapCtrl;
	}

	@Override
	public void startFocusMapEdition(MosaicElem mosaicElem) {
		// Calibration starts before the creator is shown, and it goes to the parameter container,
		// not the root.
		getFocusMapCtrl().startCalibration(mosaicElem);
		displayInParameterView(getMosaicElemEdit().getFocusMapCreator());
	}

	@Override
	public void confirmFocusMap(MosaicElem mosaicElem) {
		MosaicElemEditView editViewLoc = getMosaicElemEdit();
		// Returns to the edit view with the element from the focus map; confirm and cancel stay
		// hidden.
		editViewLoc.setMosaicElem(mosaicElem);
		setRoot(editViewLoc.getNode());
		setConfirmCancelVisibility(false);
	}

	@Override
	public void cancelFocusMapEdition() {
		// Goes back to the edit view without touching the element it already holds.
		setRoot(getMosaicElemEdit().getNode());
	}

	public PositionPatternView getPositionPatternView() {
		if(patternView == null) {
			patternView = new PositionPatternView();
		}
		return patternView;
	}

	@Override
	public void startPatternEdition(MosaicElem mosaicElem) {
		PositionPatternView positionPatternView = getPositionPatternView();
		// The pattern controller is created on the first pattern edit and bound to the shared view
		// once.
		if(patternCtrl==null) {
			patternCtrl = new PositionPatternCtrl(positionPatternView, this);
			positionPatternView.setCtrl(patternCtrl);
		}
		// The callback passed here shows the focus-map creator in the parameter container.
		patternCtrl.start(mosaicElem,()->{
			displayInParameterView(getMosaicElemEdit().getFocusMapCreator());
		});
		displayInParameterView(positionPatternView);
		positionPatternView.setBackBtnName("Switch to Tiling");
	}
}
