/*
 * List cell that renders each item as text through a text provider, String.valueOf by default. An
 * optional image provider supplies an image shown in one reused ImageView that keeps its ratio.
 */
package basicElement.fxElement;

import java.util.function.Function;

import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * A list cell showing a text and, when an image provider is set, an image for its item.
 */
public class ImgTextListCell<T> extends ListCell<T> {
	private final ImageView imageView = new ImageView();
	private Function<T, String> textProvider = String::valueOf;
	private Function<T, Image> imageProvider;

	public ImgTextListCell() {
		imageView.setPreserveRatio(true);
	}

	public void setTextProvider(Function<T, String> textProvider) {
		this.textProvider = textProvider;
	}

	public void setImageProvider(Function<T, Image> imageProvider) {
		this.imageProvider = imageProvider;
	}

	public void setImageFitWidth(double width) {
		imageView.setFitWidth(width);
	}

	public void setImageFitHeight(double height) {
		imageView.setFitHeight(height);
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		// Empty and null items clear both text and graphic, so a recycled cell shows nothing left
		// over from its previous item.
		if (empty || item == null) {
			setText(null);
			setGraphic(null);
			return;
		}
		setText(textProvider.apply(item));
		// Without an image provider the graphic is not touched.
		if (imageProvider != null) {
			imageView.setImage(imageProvider.apply(item));
			setGraphic(imageView);
		}
	}
}
