/*
 * Edits a private RectangleMosaicElem copy through tile, overlap and path-mode widgets. Any widget
 * change writes all the widget values into that copy and refreshes the position-count text.
 * setMosaicElem loads a clone, with the loading flag muting the listeners while the fields are set
 * one by one. getMosaicElem and the buttons always hand out clones. The focus-map, confirm and
 * cancel buttons call the controller, so setCtrl must come before they are clicked.
 */
package view.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.InscButton;
import com.inscoper.utils.fx.widgets.InscText;
import com.inscoper.utils.fx.widgets.SpinnerDouble;
import com.inscoper.utils.fx.widgets.SpinnerInteger;

import controller.configuration.mda.MosaicDimensionCtrlI;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Editor of a rectangular mosaic: tile counts, overlap (%), path mode, centre on the current stage
 * position and focus map; the tile count is shown as "N x M : k".
 */
public class MosaicElemEditViewV1 implements MosaicElemEditView {
	protected final VBox root = new VBox(5);
	final SpinnerInteger xTileNb = new SpinnerInteger(1, 1000, 1);
	final SpinnerInteger yTileNb = new SpinnerInteger(1, 1000, 1);
	/**
	 * Shown as a percentage from 0 to 99 and stored as a fraction; for example, 10 is stored as
	 * 0.10.
	 */
	final SpinnerDouble overlap = new SpinnerDouble(0, 99, 10);
	final MosaicPathModeComboxBoxView pathMode = new MosaicPathModeComboxBoxView();
	private final Text positionNb = new Text();
	private FocusMapCreatorView focusMapCreator;
	private MosaicDimensionCtrlI ctrl;
	private AxisEditorParams axis;
	private RectangleMosaicElem elem = new RectangleMosaicElem();
	/**
	 * True only while setMosaicElem is filling the widgets.
	 */
	private boolean loading;

	public MosaicElemEditViewV1() {
		xTileNb.setEditable(true);
		yTileNb.setEditable(true);
		overlap.setEditable(true);
		xTileNb.valueProperty().addListener((obs, ov, nv) -> fieldsChanged());
		yTileNb.valueProperty().addListener((obs, ov, nv) -> fieldsChanged());
		overlap.valueProperty().addListener((obs, ov, nv) -> fieldsChanged());
		pathMode.mosaicModeProperty().addListener((obs, ov, nv) -> fieldsChanged());

		Button center = new Button(null, new FontIcon(Ionicons.ION_LOCATION));
		center.setOnAction(e -> centerOnCurrentPosition());
		Button focusMap = new InscButton(I18N.createStringBinding(756));
		focusMap.getStyleClass().add("button-secondary");
		// The controller receives a copy of the element as it is being edited.
		focusMap.setOnAction(e -> ctrl.startFocusMapEdition(getMosaicElem()));
		Button confirm = new Button(null, new FontIcon(Ionicons.ION_CHECKMARK));
		confirm.setOnAction(e -> ctrl.confirmMosaicElemEdition(getMosaicElem(), true));
		Button cancel = new Button(null, new FontIcon(Ionicons.ION_CLOSE));
		cancel.setOnAction(e -> ctrl.cancelMosaicElemEdition());

		HBox size = new HBox(5, xTileNb, new Text("x"), yTileNb, center);
		HBox overlapBox = new HBox(5, overlap, new Text("%"));
		HBox focusMapBox = new HBox(5, new InscText(I18N.createStringBinding(324)), focusMap);
		HBox buttons = new HBox(5, confirm, cancel);
		size.getStyleClass().add("headerParam");
		overlapBox.getStyleClass().add("headerParam");
		focusMapBox.getStyleClass().add("headerParam");
		positionNb.getStyleClass().add("nbPositions");
		root.getStyleClass().add("mosaicElemEdit");
		root.getChildren().addAll(size, overlapBox, pathMode, positionNb, focusMapBox, buttons);
	}

	/**
	 * Reads all four widgets even when only one has changed. The overlap is divided by 100, so a
	 * percentage of 25 becomes a base of 0.25.
	 */
	private void fieldsChanged() {
		if (loading)
			return;
		elem.setTileNb(xTileNb.getValue(), yTileNb.getValue());
		elem.setOverlapBase(overlap.getValue() / 100);
		elem.setPathMode(pathMode.getMosaicMode());
		updatePositionNb();
	}

	private void updatePositionNb() {
		// Shows, for example, "3x2 : " followed by the position count that the element reports.
		positionNb.setText(elem.getXTileNb() + "x" + elem.getYTileNb() + " : " + elem.getPositionNb());
	}

	private void centerOnCurrentPosition() {
		// Reads the current position along the element's axes. Without a focus axis, the focus
		// centre is set to NaN. The count text is not refreshed here.
		AxisEditorParams ax = elem.getAxis();
		PositionObj position = DeviceUtils.updateAndCreatePositionObj(ax);
		elem.setCenter(MosaicElem.value(position, ax.getxAxis()), MosaicElem.value(position, ax.getyAxis()),
				ax.getFocusAxis() == null ? Double.NaN : MosaicElem.value(position, ax.getFocusAxis()));
	}

	@Override
	public void setMosaicElem(MosaicElem mosaicElem) {
		// Editing a clone leaves the caller's element untouched. The cast requires a
		// RectangleMosaicElem; any other type throws ClassCastException.
		elem = (RectangleMosaicElem) mosaicElem.clone();
		// An axis set on the view replaces the axis of the loaded element.
		if (axis != null)
			elem.setAxis(axis);
		// Muting the listeners keeps half-loaded states out of the element; otherwise setting x
		// would write the new x together with the old y.
		loading = true;
		xTileNb.setValue(elem.getXTileNb());
		yTileNb.setValue(elem.getYTileNb());
		overlap.setValue(elem.getOverlapBase() * 100);
		pathMode.setMosaicMode(elem.getPathMode());
		loading = false;
		// Called once here because the muted listeners did not refresh the text.
		updatePositionNb();
	}

	/** The edited element, a copy of the one given. */
	public MosaicElem getMosaicElem() {
		return elem.clone();
	}

	@Override
	public Node getNode() {
		return root;
	}

	@Override
	public void setCtrl(MosaicDimensionCtrlI ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void setAxis(AxisEditorParams axis) {
		this.axis = axis;
		// Applied to the current element now, and kept for any element loaded later.
		elem.setAxis(axis);
	}

	@Override
	public void clear() {
		if (focusMapCreator != null)
			focusMapCreator.clear();
	}

	@Override
	public FocusMapCreatorView getFocusMapCreator() {
		// Created on first request, and the same instance is returned after that; clear reaches it
		// only once it exists.
		if (focusMapCreator == null)
			focusMapCreator = new FocusMapCreatorView();
		return focusMapCreator;
	}
}
