/*
 * Builds the mosaic variant of the XY dimension editor: a table of mosaic elements with active,
 * number, tag, position-count, edit and remove columns, plus a hidden header button that asks the
 * controller to show the multi-position dimension. The body swaps between the table, the element
 * edit view, its focus map creator, the position pattern editor and the multiple autofocus map.
 * When a parameterContainer exists, most of these are placed in it; otherwise they replace the
 * children of xyRoot. Sub-views are created lazily on first request. setCtrl, updateAxis and clear
 * reach only the sub-views that already exist.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.summary.xyDimension.MosaicElem;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.pane.ExternalParameterViewContainer;
import com.inscoper.utils.fx.widgets.FilteredTextField;
import com.inscoper.utils.fx.widgets.InscButton;
import com.inscoper.utils.fx.widgets.InscText;
import com.inscoper.utils.fx.widgets.Switcher;
import com.inscoper.utils.fx.widgets.TableColumnRemoveItem;
import com.inscoper.utils.lang.Pair;

import controller.configuration.mda.MosaicDimensionCtrl;
import controller.configuration.mda.XYDimensionCtrl;

import java.util.Arrays;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

/**
 * View of the mosaic dimension
 *
 * @see MosaicDimensionCtrl
 * @see MosaicElem
 * @see MosaicElemView
 */
public class MosaicDimensionView extends XYDimensionView<MosaicElemView, MosaicElem> {

	/**
	 * Starts hidden and unmanaged; setSwitchableToPosition decides whether it appears in the
	 * header.
	 */
	private InscButton goToMultiPositionBtn;

	// Table col
	private TableColumn<MosaicElemView, Switcher> activeCol;
	private TableColumn<MosaicElemView, Text> numCol;
	private TableColumn<MosaicElemView, TextField> tagCol;
	private TableColumn<MosaicElemView, Text> nbPositionCol;
	private TableColumn<MosaicElemView, Button> editCol;
	private TableColumnRemoveItem<MosaicElemView> removeCol;

	private WellPlateMosaicView wellPlateView;
	private MosaicElemEditViewAll mosaicElemEditView;
	private PositionPatternView patternView;
	private MultipleAutoFocusMapView<MosaicElemView> multipleAutofocusMap;

	public MosaicDimensionView(ExternalParameterViewContainer parameterContainer) {
		super(parameterContainer);
		getRoot().setId("mosaic");
		goToMultiPositionBtn = new InscButton(I18N.createStringBinding(775));
		goToMultiPositionBtn.getStyleClass().add("button-secondary");
		// The click is ignored while no controller is attached.
		goToMultiPositionBtn.setOnAction(e -> {
			if (getCtrl() != null)
				getCtrl().showMultiPositionDimension();
		});
		if (goToMultiPositionBtn != null) {
			goToMultiPositionBtn.setManaged(false);
			goToMultiPositionBtn.setVisible(false);
		}

		// The column fields must exist before switchToTableView runs, because updateColumns adds
		// them to the table as they are.
		buildTable();
		getHeader().addAdditionalElement(goToMultiPositionBtn);

		switchToTableView();
	}

	public void setSwitchableToPosition(boolean switchableToPosition) {
		if (goToMultiPositionBtn != null) {
			// Managed and visible are toggled together, so a hidden button takes no space in the
			// header.
			goToMultiPositionBtn.setManaged(switchableToPosition);
			goToMultiPositionBtn.setVisible(switchableToPosition);
		}
	}

	protected void buildTable() {
		// NUM COL
		numCol = new TableColumn<>();
		numCol.textProperty().bind(I18N.createStringBinding(478));
		numCol.getStyleClass().add("numCol");
		// Builds a Text whose label is the 1-based global index, followed by the group name and
		// 1-based sub-index when the group name is non-null. For example, global index 0, group
		// "A" and sub-index 2 give "1 A 3"; with no group it is just "1". The binding listens to
		// all three properties, so the label updates when rows are renumbered.
		numCol.setCellValueFactory((TableColumn.CellDataFeatures<MosaicElemView, Text> cellData) -> {
			Text text = new Text();

			final MosaicElemView value = cellData.getValue();
			text.textProperty()
					.bind(Bindings.createStringBinding(
							() -> value.getGroupName() != null
									? value.getGlobalIdx() + 1 + " " + value.getGroupName() + " "
											+ (value.getGroupSubIdx() + 1)
									: String.valueOf(value.getGlobalIdx() + 1),
							value.globalIdxProperty(), value.groupNameProperty(), value.groupSubIdxProperty()));
			return new SimpleObjectProperty<>(text);
		});
		numCol.setSortable(false);

		// ACTIVE
		activeCol = new TableColumn<>("");
		activeCol.getStyleClass().add("gotoCol");
		activeCol.setCellValueFactory((TableColumn.CellDataFeatures<MosaicElemView, Switcher> cellData) -> {
			// A new Switcher is created for each cell value request. Its bidirectional binding
			// keeps the row's active property and the control in step both ways.
			Switcher switcher = new Switcher(cellData.getValue().isActive());
			switcher.selectedProperty().bindBidirectional(cellData.getValue().activeProperty());
			return new SimpleObjectProperty<>(switcher);
		});
		activeCol.setSortable(false);

		// TAG
		tagCol = new TableColumn<>();
		tagCol.textProperty().bind(I18N.createStringBinding(781));
		tagCol.getStyleClass().add("xCol");
		tagCol.setCellValueFactory((TableColumn.CellDataFeatures<MosaicElemView, TextField> cellData) -> {
			// The field filters Utilities.INVALID_FILE_CHARACTERS and is bound both ways to the
			// row's tag, so typed text goes straight into the row view.
			FilteredTextField tagField = new FilteredTextField(Utilities.INVALID_FILE_CHARACTERS, true);
			tagField.textProperty().bindBidirectional(cellData.getValue().tagProperty());
			return new SimpleObjectProperty<>(tagField);
		});
		tagCol.setSortable(false);

		// NB_POSITION
		nbPositionCol = new TableColumn<>();
		nbPositionCol.textProperty().bind(I18N.createStringBinding(573));
		nbPositionCol.getStyleClass().addAll("dataNumberCol", "nameCol");
		// This column and the edit column show the node owned by each MosaicElemView rather than a
		// new one. Text that MosaicElemView recomputes therefore appears without refreshing the
		// table.
		nbPositionCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getNbPositionText()));
		nbPositionCol.setSortable(false);

		// EDIT BUTTON
		editCol = new TableColumn<>();
		editCol.textProperty().bind(I18N.createStringBinding(264));
		editCol.getStyleClass().add("btnCol");
		editCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getEditBtn()));
		editCol.setSortable(false);

		// REMOVE BUTTON
		removeCol = new TableColumnRemoveItem<>(e -> getCtrl().remove(e));

		// Fills the table once all six column fields, including removeCol whose action forwards
		// the row to the controller's remove, are set.
		updateColumns();
	}

	@Override
	public void switchToTableView() {
		// Rebuilds the column list each time the table is shown, restoring the fixed column order.
		// The same list is also handed to MultipleAutoFocusMapView.
		updateColumns();
		super.switchToTableView();
	}

	/** Switch to the details body, from the table body */
	public void switchToMosaicElemEdit() {
		// With a parameter container the node goes there; otherwise it replaces xyRoot's children,
		// and the contains check skips the reset when the edit view is already shown.
		if (parameterContainer != null) {
			parameterContainer.setContent(getMosaicElemEditView().getNode());
		} else {
			if (!xyRoot.getChildren().contains(getMosaicElemEditView().getNode()))
				xyRoot.getChildren().setAll(getMosaicElemEditView().getNode());
		}
	}

	/** Switch to the focus map editor */
	public void switchToMosaicFocusMapEdit() {
		if (parameterContainer != null) {
			// Reads the mosaicElemEditView field directly, so getMosaicElemEditView must have
			// created it beforehand.
			parameterContainer.setContent(mosaicElemEditView.getFocusMapCreator());
		} else {
			xyRoot.getChildren().setAll(mosaicElemEditView.getFocusMapCreator());
		}
	}

	@Override
	public MosaicDimensionCtrl getCtrl() {
		return (MosaicDimensionCtrl) super.getCtrl();
	}

	@Override
	public void updateColumns() {
		// Insertion order is display order: active, number, tag, positions, edit, remove.
		getTableColumn().clear();
		getTableColumn().add(activeCol);
		getTableColumn().add(numCol);
		getTableColumn().add(tagCol);
		getTableColumn().add(nbPositionCol);
		getTableColumn().add(editCol);
		getTableColumn().add(removeCol);
	}

	@Override
	public WellPlateDimensionView getWellPlateView() {
		// Created on first request with the controller's current axis; later axis changes reach it
		// through updateAxis.
		if (wellPlateView == null) {
			wellPlateView = new WellPlateMosaicView(parameterContainer);
			wellPlateView.setAxis(getCtrl().getAxis());
		}
		return wellPlateView;
	}

	@Override
	public void updateAxis(AxisEditorParams axis) {
		super.updateAxis(axis);
		// Only an already-created well plate view is updated; one created later reads the axis
		// from the controller instead.
		if (wellPlateView != null) {
			wellPlateView.setAxis(axis);
		}
	}

	/**
	 * Lazy init for MosaicElemEditViewAll
	 *
	 * @return the unique instance of MosaicElemEditViewAll
	 */
	public MosaicElemEditViewAll getMosaicElemEditView() {
		// Created once and wired to the current controller; setCtrl rewires it if it already
		// exists.
		if (mosaicElemEditView == null) {
			mosaicElemEditView = new MosaicElemEditViewAll();
			mosaicElemEditView.setCtrl(getCtrl());
		}
		return mosaicElemEditView;
	}

	@Override
	public void setCtrl(XYDimensionCtrl<MosaicElemView, MosaicElem, ?> ctrl) {
		super.setCtrl(ctrl);
		if (mosaicElemEditView != null) {
			// Passes the cast controller from getCtrl, so the edit view receives the same
			// MosaicDimensionCtrl as this view.
			mosaicElemEditView.setCtrl(getCtrl());
		}
	}

	@Override
	public void clear() {
		// Clear the edit view
		if (mosaicElemEditView != null) {
			// Sub-views are cleared before the base view's state.
			mosaicElemEditView.clear();
		}
		// Clear the well plate view
		if (wellPlateView != null) {
			wellPlateView.clear();
		}
		super.clear();
	}

	public FocusMapCreatorView getFocusMapCreator() {
		// Same precondition as switchToMosaicFocusMapEdit: the edit view must already exist.
		return this.mosaicElemEditView.getFocusMapCreator();
	}

	/**
	 * Display the view to edit position pattern
	 */
	public void switchToPositionPatternEdition() {
		if (parameterContainer != null) {
			parameterContainer.setContent(getPositionPatternView());
		} else {
			xyRoot.getChildren().setAll(getPositionPatternView());
		}
	}

	public PositionPatternView getPositionPatternView() {
		// Lazily created and not given a controller here.
		if (patternView == null) {
			patternView = new PositionPatternView();
		}
		return patternView;
	}

	@Override
	protected ObservableValue<String> getAddElementBtnName() {
		return I18N.createStringBinding(39);
	}

	@Override
	protected VBox createStagePointGeneratorPane() {
		// Both panes are inserted at index 1, so the preview pane, added second, ends up above the
		// focus map pane, right after the base pane's first child.
		VBox pointGeneratorPane = super.createStagePointGeneratorPane();
		// Multiple autofocusing
		Button focusMapBtn = new InscButton(I18N.createStringBinding(756));
		focusMapBtn.getStyleClass().add("button-secondary");
		// The focus map button stays disabled while the element list is empty.
		focusMapBtn.disableProperty().bind(Bindings.isEmpty(getData()));
		focusMapBtn.setOnAction(e -> switchToMultipleFocusMap());
		HBox focusMapPane = new HBox(new InscText(I18N.createStringBinding(324)), focusMapBtn);
		focusMapPane.getStyleClass().add("headerParam");
		pointGeneratorPane.getChildren().add(1, focusMapPane);

		// Preview
		Button previewBtn = new InscButton(I18N.createStringBinding(756));
		previewBtn.getStyleClass().add("button-secondary");
		previewBtn.setOnAction(e -> startToTilingPreview());
		HBox previewPane = new HBox(new InscText(I18N.createStringBinding(591)), previewBtn);
		previewPane.getStyleClass().add("headerParam");
		pointGeneratorPane.getChildren().add(1, previewPane);

		return pointGeneratorPane;
	}

	/**
	 * Casts the inherited ctrl field, so the attached controller must be a MosaicDimensionCtrl.
	 */
	private void startToTilingPreview() {
		((MosaicDimensionCtrl) ctrl).startPreview();
	}

	public MultipleAutoFocusMapView<MosaicElemView> getMultipleAutofocusMap() {
		if (multipleAutofocusMap == null) {
			// The map view receives the shared column list and columns paired with a flag: true
			// for number, tag and positions, false for edit and remove. The active column is not
			// listed. The callback returns to the table view.
			multipleAutofocusMap = new MultipleAutoFocusMapView<>(getTableColumn(),
					Arrays.asList(new Pair<>(numCol, true), new Pair<>(tagCol, true), new Pair<>(nbPositionCol, true),
							new Pair<>(editCol, false), new Pair<Object, Boolean>(removeCol, false)),
					pagination, () -> switchToTableView());
			multipleAutofocusMap.setCtrl(getCtrl().getMultipleAutofocusMapCtrl());
		}
		return multipleAutofocusMap;
	}
	
	public void switchToMultipleFocusMap() {
		MultipleAutoFocusMapView<MosaicElemView> multipleAutofocusMapLoc = getMultipleAutofocusMap();
		// Always shown in xyRoot, even when a parameter container exists.
		multipleAutofocusMapLoc.switchToParameterView();
		xyRoot.getChildren().setAll(multipleAutofocusMapLoc);
	}
}
