/*
 * Builds the background stabilisation pane by appending rows to the grid inherited from
 * AcquisitionModifierView: channel, algorithm, peak count with threshold ratio, the reference
 * image, and a test button next to the validate button. The reference and test buttons do nothing
 * until setCtrl attaches a controller. The stored reference image and the custom-reference
 * checkbox are independent, and getRefImage combines them. startStabilisationTest and
 * stabilisationTestEnded bracket a test run by disabling and then re-enabling the test button.
 */
package view.configuration.mda;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.StabilisationAlgoType;

import com.inscoper.utils.fx.widgets.SpinnerDouble;
import com.inscoper.utils.fx.widgets.SpinnerInteger;

import controller.configuration.mda.BackgroundStabilisationCtrl;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The background stabilisation pane: the channel of its images, the measuring algorithm (number of
 * peaks checked, threshold ratio), the reference image (taken from the preview, or else the first
 * image of the acquisition) and a test that measures the current image and moves the stage back.
 */
public class BackgroundStabilizationView extends AcquisitionModifierView {
	/**
	 * The combo uses the channel manager's observable list as its items, so channels added to or
	 * removed from that list show up here.
	 */
	private final ComboBox<PresetChannel> channel = new ComboBox<>(Resources.getChannelsManager().getElemsReadOnly());
	private final ComboBox<StabilisationAlgoType> algoType = new ComboBox<>();
	private final SpinnerInteger numberOfPeak = new SpinnerInteger(1, 100, 5);
	private final SpinnerDouble thresholdRatio = new SpinnerDouble(0, 1, 0.5, 0.05);
	private final CheckBox customReference = new CheckBox();
	private final Button takeReference = new Button(null, new FontIcon(Ionicons.ION_CAMERA));
	private final ImageView refView = new ImageView();
	private final Button test = new Button(null, new FontIcon(Ionicons.ION_PLAY));
	/**
	 * Kept even while the custom-reference box is cleared, so ticking the box again brings back
	 * the last reference taken.
	 */
	private MdaImage refImage;

	public BackgroundStabilizationView() {
		channel.setConverter(new StringConverter<>() {
			@Override
			public String toString(PresetChannel object) {
				// A null channel shows as empty text, for example before any channel is chosen.
				return object == null ? "" : object.getName();
			}

			@Override
			public PresetChannel fromString(String string) {
				// A combo only parses text when it is editable, and this one is never made
				// editable here, so null is never used as a value.
				return null;
			}
		});
		algoType.getItems().setAll(StabilisationAlgoType.values());
		algoType.setValue(StabilisationAlgoType.PHASE_CORRELATION);
		refView.setFitWidth(64);
		refView.setFitHeight(64);
		// With the ratio kept, the thumbnail fits a 64x64 box; for example, a 512x256 image is
		// drawn at 64x32.
		refView.setPreserveRatio(true);
		// While this binding holds, the button stays disabled until custom reference is ticked,
		// and calling setDisable on it directly would throw.
		takeReference.disableProperty().bind(customReference.selectedProperty().not());
		// Rows are numbered from the grid's current row count, so they land below any rows the
		// base class has already added.
		int row = grid.getRowCount();
		grid.addRow(row++, new FontIcon(Ionicons.ION_IOS_COLOR_FILTER), channel);
		grid.addRow(row++, new FontIcon(Ionicons.ION_SHUFFLE), algoType);
		grid.addRow(row++, new FontIcon(Ionicons.ION_STATS_BARS), new HBox(5, numberOfPeak, thresholdRatio));
		grid.addRow(row++, new FontIcon(Ionicons.ION_IMAGE), new HBox(5, customReference, takeReference, refView));
		grid.addRow(row++, test, getValidateBtn());
	}

	/** Wires the reference and test buttons to the pane's controller. */
	public void setCtrl(BackgroundStabilisationCtrl ctrl) {
		// If the controller has no image, the click changes nothing. Otherwise a clone is stored,
		// not the controller's own object.
		takeReference.setOnAction(e -> {
			MdaImage image = ctrl.getImage();
			if (image != null)
				setRefImage(image.clone());
		});
		test.setOnAction(e -> ctrl.testStabilisation());
	}

	/** Null when the first image of the acquisition is the reference. */
	public MdaImage getRefImage() {
		return customReference.isSelected() ? refImage : null;
	}

	/**
	 * Null clears both the reference and the thumbnail. Otherwise the thumbnail is drawn from the
	 * image data through the image's own LUT. The checkbox is left unchanged.
	 */
	public void setRefImage(MdaImage image) {
		refImage = image;
		refView.setImage(image == null ? null : image.getData().getFXImage(image.getLut()));
	}

	public void setCustomReferenceUsed(boolean used) {
		customReference.setSelected(used);
	}

	public PresetChannel getChannel() {
		return channel.getValue();
	}

	public void setChannel(PresetChannel value) {
		channel.setValue(value);
	}

	public StabilisationAlgoType getAlgoType() {
		return algoType.getValue();
	}

	public void setAlgoType(StabilisationAlgoType value) {
		algoType.setValue(value);
	}

	public int getNumberOfPeak() {
		return numberOfPeak.getValue();
	}

	public void setNumberOfPeak(int value) {
		numberOfPeak.setValue(value);
	}

	public double getThresholdRatio() {
		return thresholdRatio.getValue();
	}

	public void setThresholdRatio(double value) {
		thresholdRatio.setValue(value);
	}

	public void startStabilisationTest() {
		// Disabled until stabilisationTestEnded, so a second test cannot start while one is
		// running.
		test.setDisable(true);
	}

	public void stabilisationTestEnded() {
		test.setDisable(false);
	}
}
