/*
 * Wraps the inherited text field in a row with a browse button. A file picked in the open dialog
 * replaces the text with its absolute path, while setValue and getValue still go through the
 * field.
 */
package basicElement.fxElement.valueEditor;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

/**
 * A file path, typed or chosen with a file chooser.
 */
public class ValueEditorPath extends ValueEditorString {

	private final HBox node;

	public ValueEditorPath() {
		Button browse = new Button("...");
		browse.setOnAction(e -> {
			FileChooser chooser = new FileChooser();
			File current = new File(field.getText());
			// Starts the chooser in the folder of the typed path only when that folder exists;
			// otherwise the chooser's own default is used.
			if (current.getParentFile() != null && current.getParentFile().isDirectory())
				chooser.setInitialDirectory(current.getParentFile());
			File file = chooser.showOpenDialog(browse.getScene().getWindow());
			if (file != null)
				field.setText(file.getAbsolutePath());
		});
		node = new HBox(5, field, browse);
	}

	@Override
	public Node getNode() {
		return node;
	}
}
