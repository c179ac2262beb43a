/*
 * Lays out a configuration pane as a header, then a root box for the subclass's content, then a
 * red error text. The validate button is created here but not placed; each subclass decides where
 * it goes. The error text stays hidden, and takes up no space, until setErrorMessage gives it a
 * non-null message.
 */
package view.configuration.mda;

import com.inscoper.utils.fx.widgets.Switcher;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * A pane of the acquisition configuration: a header (use switch, name, image count), the pane's
 * own content in its root, a validate button that the content places, and the error message of
 * the last validation.
 */
public class MdaPane extends VBox {
	private final Header header = new Header();
	private final VBox root = new VBox(5);
	private final Button validateBtn = new Button(null, new FontIcon(Ionicons.ION_CHECKMARK));
	private final Text error = new Text();

	public MdaPane() {
		super(5);
		getStyleClass().add("mdaPane");
		error.setFill(Color.RED);
		// Binding managed to visible means the hidden error leaves no gap in the layout.
		error.managedProperty().bind(error.visibleProperty());
		error.setVisible(false);
		getChildren().addAll(header, root, error);
	}

	public Header getHeader() {
		return header;
	}

	public Pane getRoot() {
		return root;
	}

	public Button getValidateBtn() {
		return validateBtn;
	}

	/** null hides the message. */
	public void setErrorMessage(String message) {
		error.setText(message);
		error.setVisible(message != null);
	}

	public String getErrorMessage() {
		// Returns null whenever the text is hidden, which matches what setErrorMessage(null) does.
		return error.isVisible() ? error.getText() : null;
	}

	public void clear() {
		setErrorMessage(null);
	}

	/**
	 * Shows the use switch, title and info text in that order; addAdditionalElement appends
	 * further nodes after them.
	 */
	public static class Header extends HBox {
		private final Switcher used = new Switcher();
		private final Text title = new Text();
		private final Text info = new Text();

		public Header() {
			super(10);
			getChildren().addAll(used, title, info);
			getStyleClass().add("mdaPaneHeader");
		}

		public void addAdditionalElement(Node node) {
			getChildren().add(node);
		}

		/**
		 * These return the widgets' own properties, so callers can bind or listen to them
		 * directly.
		 */
		public BooleanProperty usedProperty() {
			return used.selectedProperty();
		}

		public StringProperty titleProperty() {
			return title.textProperty();
		}

		public StringProperty infoProperty() {
			return info.textProperty();
		}
	}
}
