package basicElement.fxElement.valueEditor;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

/**
 * A file path, typed or chosen with a file chooser.
 */
public class ValueEditorPath implements ValueEditor {

	private final TextField field = new TextField();
	private final HBox node;

	public ValueEditorPath() {
		Button browse = new Button("...");
		browse.setOnAction(e -> {
			FileChooser chooser = new FileChooser();
			File current = new File(field.getText());
			if (current.getParentFile() != null && current.getParentFile().isDirectory())
				chooser.setInitialDirectory(current.getParentFile());
			File file = chooser.showOpenDialog(browse.getScene().getWindow());
			if (file != null)
				field.setText(file.getAbsolutePath());
		});
		node = new HBox(5, field, browse);
	}

	@Override
	public void setValue(Object value) {
		field.setText(value == null ? "" : value.toString());
	}

	@Override
	public Object getValue() {
		return field.getText();
	}

	@Override
	public Node getNode() {
		return node;
	}
}
