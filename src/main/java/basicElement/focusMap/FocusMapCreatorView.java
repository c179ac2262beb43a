/*
 * Builds the focus map editor: a row of add, remove-all and pattern buttons, the list of points,
 * and a confirm and cancel row. Every button forwards to the MosaicFocusMapCtrl given by setCtrl.
 * The controller fills the list through setPoints and reads it back through getPoints, which
 * returns the live items. Each time the view gets a parent, the controller is asked to refresh, so
 * the points shown match its state.
 */
package basicElement.focusMap;

import basicElement.mda.summary.xyDimension.PositionObj;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.InscButton;

import controller.configuration.mda.MosaicFocusMapCtrl;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The focus map of a mosaic: its points (x, y, focus), taken at the current stage position or
 * from a pattern. The points are shown again each time the view is shown.
 */
public class FocusMapCreatorView extends VBox {
	private final ListView<PositionObj> points = new ListView<>();
	/**
	 * Must be set before any button is pressed, since every handler dereferences it without a null
	 * check.
	 */
	private MosaicFocusMapCtrl ctrl;

	public FocusMapCreatorView() {
		super(5);
		InscButton add = new InscButton(I18N.createStringBinding(39));
		add.getStyleClass().add("button-secondary");
		add.setOnAction(e -> ctrl.addCurrentPosition());
		InscButton removeAll = new InscButton(I18N.createStringBinding(628));
		removeAll.getStyleClass().add("button-secondary");
		removeAll.setOnAction(e -> ctrl.removeAll());
		Button pattern = new Button(null, new FontIcon(Ionicons.ION_GRID));
		pattern.setOnAction(e -> ctrl.startPattern());
		Button confirm = new Button(null, new FontIcon(Ionicons.ION_CHECKMARK));
		confirm.setOnAction(e -> ctrl.confirm());
		Button cancel = new Button(null, new FontIcon(Ionicons.ION_CLOSE));
		cancel.setOnAction(e -> ctrl.cancel());
		points.setCellFactory(list -> new ListCell<>() {
			@Override
			protected void updateItem(PositionObj item, boolean empty) {
				super.updateItem(item, empty);
				// Joins the values of all a point's elements with " ; " in the map's order, e.g.
				// 100, 200 and 5 show as "100 ; 200 ; 5"; a point with no elements shows an empty
				// text.
				setText(empty || item == null ? null : item.getAllElements().values().stream()
						.map(elem -> String.valueOf(elem.getValue())).reduce((a, b) -> a + " ; " + b).orElse(""));
			}
		});
		// Refreshes only on attachment, not on removal, and only once a controller is set.
		parentProperty().addListener((obs, ov, nv) -> {
			if (nv != null && ctrl != null)
				ctrl.refresh();
		});
		getStyleClass().add("focusMapCreator");
		getChildren().addAll(new HBox(5, add, removeAll, pattern), points, new HBox(5, confirm, cancel));
	}

	public void setCtrl(MosaicFocusMapCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public void setPoints(List<PositionObj> focusMap) {
		// Replaces every current item with the elements of focusMap.
		points.getItems().setAll(focusMap);
	}

	public List<PositionObj> getPoints() {
		// The list view's own item list, so changes made through it show at once.
		return points.getItems();
	}

	public void clear() {
		points.getItems().clear();
	}
}
