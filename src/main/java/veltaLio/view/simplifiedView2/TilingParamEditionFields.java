/*
 * Wraps one MosaicElem as a table row. The row holds an active switch, a mode combo, an overlap
 * spinner and a coordinates cell whose edit button passes the row to
 * TilingParamMultiEdition.startEdition. setData pushes the element's values into the widgets.
 * getData writes overlap and mode back into the same element before returning it, while the active
 * switch writes through on every toggle. Overlap is shown as a percentage and stored as a
 * fraction.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.xyDimension.MosaicElem;

import com.inscoper.graph.ParamEditionFields;
import com.inscoper.utils.fx.widgets.SpinnerDouble;
import com.inscoper.utils.fx.widgets.Switcher;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.DataContainer;

public class TilingParamEditionFields implements ParamEditionFields, DataContainer<MosaicElem>{
	private Switcher active = new Switcher();
	private MosaicElem mosaic;
	/**
	 * Range 0 to 99 with a start of 10, but setData overwrites the value right away from the
	 * element.
	 */
	private SpinnerDouble overlapField = new SpinnerDouble(0, 99, 10);
	private ComboBox<MosaicMode> modeField  = new ComboBox<MosaicMode>();
	private Text coordinatesText = new Text();
	private Pane coordinatesField;
	private String name;
	
	public TilingParamEditionFields(TilingParamMultiEdition root, String name, MosaicElem mosaic) {
		super();
		this.name = name;
		Button editBtn = new Button(null, new FontIcon(Ionicons.ION_EDIT));
		editBtn.getStyleClass().add("button-secondary");
		editBtn.setOnAction(e->root.startEdition(this));
		active.setSelected(mosaic.isActive());
		// The listener reads the mosaic field at toggle time, so after setData swaps the element,
		// toggles go to the new one.
		active.selectedProperty().addListener((obs, oldValue, newValue) -> {
			this.mosaic.setActive(newValue);
		});
		coordinatesField = new HBox(editBtn,coordinatesText);
		coordinatesField.getStyleClass().add("tileCoordinateFields");
		setData(mosaic);
	}

	@Override
	public void setData(MosaicElem mosaic) {
		// Must precede setSelected below, because the switch listener writes into this field and
		// would otherwise hit the old element, or null during construction.
		this.mosaic = mosaic;
		active.setSelected(mosaic.isActive());
		// setAll replaces the list, so repeated setData calls do not add duplicate modes.
		modeField.getItems().setAll(MosaicMode.values());
		// Shows the tile counts only, for example 3 and 4 give "3x4".
		coordinatesText.setText(mosaic.getXTileNb()+"x"+mosaic.getYTileNb());
		modeField.setValue(mosaic.isContinuousAcquisition()?MosaicMode.Continuous:MosaicMode.Classical);
		// A stored overlap of 0.1 shows as 10.
		overlapField.setValue(mosaic.getOverlapBase()*100);
	}

	public String getName() {
		return name;
	}

	public SpinnerDouble getOverlapField() {
		return overlapField;
	}

	public ComboBox<MosaicMode> getModeField() {
		return modeField;
	}
	
	@Override
	public MosaicElem getData() {
		// Reverses the scaling in setData, for example 25 in the spinner stores 0.25.
		mosaic.setOverlapBase(overlapField.getValue()/100);
		mosaic.setContinuousAcquisition(modeField.getValue()==MosaicMode.Continuous);
		return mosaic;
	}

	public Pane getCoordinatesField() {
		return coordinatesField;
	}
	
	public Switcher getActive() {
		return active;
	}

	private enum MosaicMode {
		Classical,Continuous;
	}
}
