/*
 * Shows an abstract JavaFX pane of XY elements, where each row view P wraps data T, in a table
 * paged 100 rows at a time. The header holds the joystick pane, add and remove-all buttons and the
 * move strategy editor. The same xyRoot holder can instead show the well plate view. The data list
 * is the shared state: any change renumbers every element and redraws the current page. The add
 * and remove-all buttons call ctrl, so setCtrl must run before they are pressed.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.XYElemData;
import basicElement.mda.summary.xyDimension.XyMoveStrategy;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.pane.ExternalParameterViewContainer;
import com.inscoper.utils.fx.widgets.InscButton;
import com.inscoper.utils.fx.widgets.InscTableView;
import com.inscoper.utils.fx.widgets.InscText;

import controller.configuration.mda.XYDimensionCtrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

public abstract class XYDimensionView<P extends XyElemView<T>, T extends XYElemData> extends MdaPane {
    /**
     * Page size used by both the page count binding and the slicing in refreshTable, so the two
     * always agree.
     */
    private static final int POINT_PER_PAGE = 100;

    /**
     * One table node is returned for every page and only ever holds the current page's slice of
     * data.
     */
    private InscTableView<P> table = new InscTableView<>();
    private BorderPane tableRoot = new BorderPane(table);

    protected StackPane xyRoot;

    private InscButton configuredPlateBtn = new InscButton(I18N.createStringBinding(694));

    /**
     * Full element list; the table's items are only a copy of one page of it.
     */
    private ObservableList<P> data;
    protected final Pagination pagination = new Pagination();
    /**
     * Page factory for the pagination control: it fills the shared table with the requested page
     * and hands back that same node.
     */
    private Callback<Integer, Node> callback = index -> {
        refreshTable(index);
        return table;
    };
    protected final XyzDimensionJoystickPane joystickPane = new XyzDimensionJoystickPane();
    /**
     * Read only when a button is clicked, not when the buttons are built, so it may be set after
     * construction but before any click.
     */
    public XYDimensionCtrl<P, T, ?> ctrl;
    protected final ExternalParameterViewContainer parameterContainer;
    private XyMoveStrategyView moveStrategy;

    protected abstract ObservableValue<String> getAddElementBtnName();

    public XYDimensionView(ExternalParameterViewContainer parameterContainer) {
        this.parameterContainer = parameterContainer;
        data = FXCollections.observableArrayList();
        // Renumbering runs before the refresh so the rows redrawn on the current page already show
        // the new indexes.
        data.addListener((ListChangeListener<? super P>) c -> {
            updateElemIndexes();
            refreshTable(pagination.getCurrentPageIndex());
        });
        // Page count is rounded up, e.g. 250 elements give 3 pages and 200 give 2, and an empty
        // list still gives one page.
        pagination.pageCountProperty().bind(Bindings.max(1, Bindings.size(data).add(POINT_PER_PAGE - 1).divide(POINT_PER_PAGE)));
        getRoot().getStyleClass().add("xyDimension");
        configuredPlateBtn.setName("configuredPlateBtn");
        configuredPlateBtn.setOnAction(e -> switchToWellPlate());
        // Keeps the table 30 pixels narrower than the pane as the pane is resized.
        table.prefWidthProperty().bind(widthProperty().subtract(30));
        table.setPlaceholder(new Text());
        // A resize policy that always returns false performs no resize, so column widths stay as
        // they are set.
        table.setColumnResizePolicy(features -> false);
        pagination.setPageFactory(callback);
        tableRoot.getStyleClass().add("stagePointTableRoot");
        configuredPlateBtn.getStyleClass().add("button-secondary");
        moveStrategy = new XyMoveStrategyView();
        HBox.setHgrow(joystickPane, Priority.ALWAYS);
        xyRoot = new StackPane();
        // Empty at first; switchToTableView or switchToWellPlate fills it.
        getRoot().getChildren().addAll(xyRoot);
    }

    /**
     * globalIdx is the position in data and groupSubIdx the position among elements with the same
     * group name: groups A, B, A give global 0, 1, 2 and sub 0, 0, 1. Null group names share one
     * HashMap key, so they count as one group.
     */
    private void updateElemIndexes() {
        Map<String, Integer> countPerGroup = new HashMap<>();
        int globalIdx = 0;
        for(P elem: data) {
            String groupName = elem.getGroupName();
            int groupIdx = countPerGroup.getOrDefault(groupName, 0);
            countPerGroup.put(groupName, groupIdx + 1);
            elem.setGroupSubIdx(groupIdx);
            elem.setGlobalIdx(globalIdx);
            globalIdx++;
        }
    }

    public abstract void updateColumns();

    /**
     * Builds a new header and layout on each call, but joystickPane, moveStrategy and pagination
     * are the same instances moved into it.
     */
    public void switchToTableView() {
        if(parameterContainer != null) {
            parameterContainer.resetContent();
        }
        VBox vBox = createStagePointGeneratorPane();
        vBox.getChildren().add(moveStrategy);
        HBox header = new HBox(joystickPane, vBox);
        header.getStyleClass().add("positionsHeader");
        HBox validateBox = new HBox(getValidateBtn());
        validateBox.getStyleClass().add("dimensionValidationPane");
        VBox tableView = new VBox(header, pagination, validateBox);
        tableView.setId("positionTablePane");
        // setAll replaces whatever xyRoot showed, such as the well plate view.
        xyRoot.getChildren().setAll(tableView);
    }

    protected VBox createStagePointGeneratorPane() {
        InscButton add = new InscButton(getAddElementBtnName());
        add.setOnAction(e -> ctrl.addNewElem());
        add.getStyleClass().add("button-secondary");

        InscButton removeAll = new InscButton(I18N.createStringBinding(628));
        removeAll.setName("removeAllPosition");
        removeAll.setOnAction(e -> ctrl.removeAll());
        removeAll.getStyleClass().add("button-secondary");
        HBox tableManager = new HBox(add, removeAll);
        tableManager.getStyleClass().add("tableManager");

        HBox wellPlateAccessor = new HBox(new InscText(I18N.createStringBinding(889)), configuredPlateBtn);
        wellPlateAccessor.getStyleClass().add("headerParam");

        VBox vBox = new VBox(wellPlateAccessor, tableManager);
        vBox.setId("stagePointGenerator");
        return vBox;
    }

    public void switchToWellPlate() {
        if(parameterContainer != null) {
            parameterContainer.resetContent();
        }
        // Children are replaced only when the well plate view is not already shown, so a repeated
        // call leaves the pane untouched.
        if(!xyRoot.getChildren().contains(getWellPlateView())) {
            xyRoot.getChildren().setAll(getWellPlateView());
        }
    }

    public abstract WellPlateDimensionView getWellPlateView();

    public ObservableList<P> getData() {
        return data;
    }

    /**
     * Returns a new list holding the elements at the given positions, in the given order; a
     * repeated index adds the element twice, and an index outside data throws
     * IndexOutOfBoundsException.
     */
    public ObservableList<P> getDataByIndex(List<Integer> listIdx) {
        ObservableList<P> returnList = FXCollections.observableArrayList();
        for(int i = 0; i < listIdx.size(); i++) {
            returnList.add(data.get(listIdx.get(i)));
        }
        return returnList;
    }

    /**
     * Both bounds are clamped to the list size: with 250 elements, page 2 gives min(200, 250) =
     * 200 to min(300, 250) = 250, which is 50 rows, and a page past the end gives an empty slice.
     */
    public void refreshTable(Integer index) {
        int indexMin = Math.min(index*POINT_PER_PAGE, data.size());
        int indexMax = Math.min((index + 1)*POINT_PER_PAGE, data.size());
        table.getItems().setAll(data.subList(indexMin, indexMax));
    }

    public XYDimensionCtrl<P, T, ?> getCtrl() {
        return ctrl;
    }

    public void setCtrl(XYDimensionCtrl<P, T, ?> ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * This is the table's live column list, so changes made to it show at once in the table.
     */
    public ObservableList<TableColumn<P, ?>> getTableColumn() {
        return table.getColumns();
    }

    public InscTableView<P> getTable() {
        return table;
    }

    public void updateAxis(AxisEditorParams axis) {
        joystickPane.updateAxis(axis);
    }

    /**
     * Also releases the joystick pane's fields and the move strategy's step field listeners.
     */
    @Override
    public void clear() {
        super.clear();
        joystickPane.clear();
        if(moveStrategy != null) {
            moveStrategy.clear();
        }
    }

    public void setXyMoveStrategy(XyMoveStrategy strategy) {
        moveStrategy.setXyMoveStrategy(strategy);
    }

    /**
     * Returns null when the Fastest type is selected, as decided by XyMoveStrategyView.
     */
    public XyMoveStrategy getXyMoveStrategy() {
        return moveStrategy.getXyMoveStrategy();
    }
}
