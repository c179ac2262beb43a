/*
 * Backs one mosaic table row by holding a MosaicElem and exposing an edit button and a
 * position-summary Text that the mosaic table uses as cells. The tag, group name and active state
 * live in inherited row properties. setData copies them out of the element, and getData writes
 * them back onto a clone. setAxis, setMosaicCalib and refresh change the held element and then
 * rebuild the summary text.
 */
package view.configuration.mda;

import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;

import controller.configuration.mda.MosaicDimensionCtrl;

import java.text.DecimalFormat;

import javafx.scene.control.Button;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.DataContainer;

public class MosaicElemView extends XyElemView<MosaicElem> implements DataContainer<MosaicElem> {

	private Button editBtn;
	private MosaicElem elem;

	// Position nb
	private Text nbPositionText;

	public MosaicElemView(MosaicDimensionCtrl ctrl, MosaicElem elem) {
		this(ctrl, elem.getTag(), elem);
	}

	/**
	 * setTag runs before the element is assigned, so the tag argument wins over the element's own
	 * tag. A null element is replaced by a new RectangleMosaicElem.
	 */
	public MosaicElemView(MosaicDimensionCtrl ctrl, String tag, MosaicElem elem) {
		super(elem);
		editBtn = new Button();
		this.elem = new RectangleMosaicElem();
		nbPositionText = new Text();
		initialize(ctrl);

		setTag(tag);

		if (elem == null) {
			this.elem = new RectangleMosaicElem();
		} else {
			this.elem = elem;
		}
	}

	private void initialize(MosaicDimensionCtrl ctrl) {
		// Edit buttons
		editBtn.setGraphic(new FontIcon(Ionicons.ION_EDIT));
		editBtn.getStyleClass().add("button-secondary");
		// Clicking passes this row view to the controller's edit method.
		editBtn.setOnAction(e -> ctrl.edit(this));

		nbPositionText.getStyleClass().add("nbPositions");
	}

	public Text getNbPositionText() {
		return nbPositionText;
	}

	public Button getEditBtn() {
		return editBtn;
	}

	@Override
	public void setData(MosaicElem elem) {
		this.elem = elem;
		setTag(elem.getTag());
		setGroupName(elem.getGroupName());
		setActive(elem.isActive());
		updatePositionsCount();
	}

	/**
	 * Produces "XxY : N" on the first line, then the overlap as a percentage with at most one
	 * decimal. For example, 3 by 4 tiles, 12 positions and overlap 0.1 on both axes give "3x4 :
	 * 12" and "10%". Overlaps of 0.1 and 0.25 give "(10%, 25%)".
	 */
	private void updatePositionsCount() {
		StringBuilder text = new StringBuilder();
		text.append(elem.getXTileNb());
		text.append("x");
		text.append(elem.getYTileNb());
		text.append(" : ");
		text.append(elem.getPositionNb());
		text.append("\n");

		DecimalFormat df = new DecimalFormat("0.#");
		// Compares the two overlaps as exact doubles; only identical values collapse to a single
		// figure.
		if (elem.getOverlapX() == elem.getOverlapY()) {
			text.append(df.format(elem.getOverlapX() * 100));
			text.append("%");
		} else {
			text.append("(");
			text.append(df.format(elem.getOverlapX() * 100));
			text.append("%, ");
			text.append(df.format(elem.getOverlapY() * 100));
			text.append("%)");
		}

		getNbPositionText().setText(text.toString());
	}

	@Override
	public MosaicElem getData() {
		// The row's tag, group name and active state overwrite the clone's values, so edits made
		// in the table are what the caller receives.
		MosaicElem clone = elem.clone();
		clone.setTag(getTag());
		clone.setGroupName(getGroupName());
		clone.setActive(isActive());

		return clone;
	}

	public void setAxis(AxisEditorParams axis) {
		elem.setAxis(axis);
		updatePositionsCount();
	}

	public void setMosaicCalib(MosaicCalibration mosaicCalib, ContinuousAcqCalibration continuousAcqCalib) {
		elem.setCalibrations(mosaicCalib, continuousAcqCalib);
		updatePositionsCount();
	}

	public void refresh() {
		// Resets the held element before recounting, so the summary reflects the element's state
		// after reset.
		elem.reset();
		updatePositionsCount();
	}

}
