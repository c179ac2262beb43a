/*
 * Pairs a combo box listing every MosaicPathMode value with an ImageView that shows the preview
 * picture of the selected mode. The mode property is the combo box's own value property, so
 * getMosaicMode, setMosaicMode and the preview listener all act on the current selection. Dropdown
 * cells show localized text and a 90-pixel image; the closed box shows text only.
 */
package view.configuration.mda;

import basicElement.fxElement.ImgTextListCell;
import basicElement.mda.summary.xyDimension.MosaicPathMode;

import com.inscoper.utils.fx.i18n.I18N;

import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import main.application.ResourcesImagesIIS;

/**
 * This view contains a combo box with the available path mode for the mosaic
 *
 * The view is a combo box with the list of modes and an image preview that
 * is updated on each selection in the combobox.
 */
public class MosaicPathModeComboxBoxView extends HBox {

	/**
	 * Loaded once per class and shared by every instance.
	 */
	private static final Image SNAKE_MODE_PREVIEW = ResourcesImagesIIS.getImage("MosaicSnakeMode.png");
	private static final Image READ_MODE_PREVIEW = ResourcesImagesIIS.getImage("MosaicReadMode.png");
	private static final Image SPIRAL_IN_PREVIEW = ResourcesImagesIIS.getImage("MosaicSpiralInMode.png");
	private static final Image SPIRAL_OUT_PREVIEW = ResourcesImagesIIS.getImage("MosaicSpiralOutMode.png");

	private ComboBox<MosaicPathMode> cb;

	public MosaicPathModeComboxBoxView() {
		cb = new ComboBox<>();
		this.getStyleClass().add("mosaicMode");

		ImageView modePreview = new ImageView();
		modePreview.setPreserveRatio(true);
		modePreview.setFitWidth(90);
		// Registered before selectFirst, so the initial selection already sets the preview image.
		mosaicModeProperty().addListener((obs, ov, nv) -> {
			modePreview.setImage(getImagePreview(nv));
		});

		cb.getItems().addAll(MosaicPathMode.values());
		cb.getSelectionModel().selectFirst();
		// Shared by the dropdown cells and the button cell. A null item yields null text, and a
		// mode with no case throws an error.
		Function<MosaicPathMode, String> textProvider = item -> {
			if (item == null) {
				return null;
			}
			String s;
			switch (item) {
			case READ:
				s = I18N.get(611);
				break;
			case SNAKE:
				s = I18N.get(715);
				break;
			case SPIRAL_IN:
				s = I18N.get(737);
				break;
			case SPIRAL_OUT:
				s = I18N.get(738);
				break;
			default:
				throw new IncompatibleClassChangeError();
			}
			return s;
		};
		cb.setCellFactory(listView -> {
			ImgTextListCell<MosaicPathMode> cell = new ImgTextListCell<>();
			cell.setTextProvider(textProvider);
			cell.setImageProvider(item -> getImagePreview(item));
			cell.setImageFitWidth(90);
			cell.setImageFitHeight(90);
			return cell;
		});
		// The button cell gets no image provider, so the closed box shows only text while the
		// separate ImageView shows the picture.
		ImgTextListCell<MosaicPathMode> buttonCell = new ImgTextListCell<>();
		buttonCell.setTextProvider(textProvider);
		cb.setButtonCell(buttonCell);

		getChildren().addAll(cb, modePreview);
	}

	/**
	 * Null or an unmatched mode gives a null image, which clears the preview.
	 */
	private static Image getImagePreview(MosaicPathMode mode) {
		if (mode == null) {
			return null;
		}
		Image img;
		switch (mode) {
		case READ:
			img = READ_MODE_PREVIEW;
			break;
		case SNAKE:
			img = SNAKE_MODE_PREVIEW;
			break;
		case SPIRAL_IN:
			img = SPIRAL_IN_PREVIEW;
			break;
		case SPIRAL_OUT:
			img = SPIRAL_OUT_PREVIEW;
			break;
		default:
			img = null;
			break;
		}
		return img;
	}

	public MosaicPathMode getMosaicMode() {
		return mosaicModeProperty().get();
	}

	public void setMosaicMode(MosaicPathMode mode) {
		mosaicModeProperty().set(mode);
	}

	/**
	 * Exposes the combo box value property itself; setting it changes the selection and fires the
	 * preview listener.
	 */
	public ObjectProperty<MosaicPathMode> mosaicModeProperty() {
		return cb.valueProperty();
	}
}
