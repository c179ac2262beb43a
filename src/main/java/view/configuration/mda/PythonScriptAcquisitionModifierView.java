/*
 * Adds to the acquisition modifier pane a row for picking a Python script and an editor for the
 * function to call. One string property holds the script path and is fed three ways: the template
 * box sets it, the text field is bound both ways to it, and the browse dialog sets it. The
 * function editor is built on the same property. Picking a template also sets the function name.
 * The getters and setters read and write the path and the function for the controller.
 */
package view.configuration.mda;

import basicElement.mda.summary.PythonScriptAcquisitionModifierTemplate;

import java.io.File;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.python.PythonFunction;

/**
 * The pane of a Python script modifier: the script (one of the shipped scripts, typed or chosen),
 * the function to call and its parameters.
 */
public class PythonScriptAcquisitionModifierView extends AcquisitionModifierView {
	private final StringProperty scriptPath = new SimpleStringProperty();
	/**
	 * Receives the scriptPath property itself rather than its current value.
	 */
	private final PythonFunctionEditor functionEditor = new PythonFunctionEditor(scriptPath, "", false);

	public PythonScriptAcquisitionModifierView() {
		ComboBox<PythonScriptAcquisitionModifierTemplate> templates = new ComboBox<>(Resources.getPythonScriptManager().getElemsReadOnly());
		templates.valueProperty().addListener((obs, ov, template) -> {
			// Clearing the selection leaves the path and function name as they are.
			if (template != null) {
				scriptPath.set(template.getScriptPath());
				functionEditor.setFunctionName(template.getFunctionName());
			}
		});
		TextField pathField = new TextField();
		pathField.textProperty().bindBidirectional(scriptPath);
		Button browse = new Button("...");
		browse.setOnAction(e -> {
			FileChooser chooser = new FileChooser();
			chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Python", "*.py"));
			File file = chooser.showOpenDialog(getScene().getWindow());
			// A cancelled dialog returns null and leaves the path unchanged.
			if (file != null)
				scriptPath.set(file.getAbsolutePath());
		});
		grid.addRow(grid.getRowCount(), new FontIcon(Ionicons.ION_DOCUMENT_TEXT), new HBox(5, templates, pathField, browse));
		getRoot().getChildren().addAll(functionEditor, getValidateBtn());
	}

	public StringProperty scriptPathProperty() {
		return scriptPath;
	}

	public String getScriptPath() {
		return scriptPath.get();
	}

	public void setScriptPath(String path) {
		scriptPath.set(path);
	}

	public PythonFunction getPythonFunction() {
		return functionEditor.getPythonFunction();
	}

	public void setPythonFunction(PythonFunction function) {
		functionEditor.setPythonFunction(function);
	}
}
