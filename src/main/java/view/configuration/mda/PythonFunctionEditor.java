/*
 * Builds a JavaFX panel for choosing a Python function from a script and editing its parameters.
 * Any change of the script path property reloads the function list through PythonFunctionExtractor
 * and resets the selection to null. Selecting a function rebuilds the table with one
 * PythonParameterEditor per parameter, whose type combo and value editor fill the second and third
 * columns. setPythonFunction selects by name and then replaces the rows, while getPythonFunction
 * rebuilds a function from the current name and rows. When deactivatable, a title check box drives
 * whether the combo and table are enabled, managed and visible, and isUsed reports its state.
 */
package view.configuration.mda;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.InscTableView;
import com.inscoper.utils.fx.widgets.InscText;
import com.inscoper.utils.fx.widgets.TableColumnNodeItem;

import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import utils.python.PythonFunction;
import utils.python.PythonFunctionExtractor;
import utils.python.PythonParamType;
import utils.python.PythonParameter;

public class PythonFunctionEditor extends VBox {

	/**
	 * Shared with the caller, who may change it at any time; the constructor's listener makes each
	 * change reload the function list.
	 */
	private final StringProperty pythonScriptPath;
	private Node titleNode;
	private ComboBox<PythonFunction> functionNameField = new ComboBox<>();
	private InscTableView<PythonParameterEditor> paramListView;

	public PythonFunctionEditor(StringProperty pythonScriptPath, String title, boolean deactivatable) {
		this.pythonScriptPath = pythonScriptPath;

		super.setSpacing(15.0d);

		// Reloading also clears the selection, so a function chosen for the old script never stays
		// selected for the new one.
		pythonScriptPath.addListener((observable, oldValue, newValue) -> {
			refreshFunctionNames();
		});

		paramListView = new InscTableView<>();
		paramListView.getStyleClass().add("noheader");
		paramListView.getStyleClass().add("infiniteTable");
		paramListView.setPlaceholder(new InscText(I18N.createStringBinding(498)));

		TableColumn<PythonParameterEditor, Text> nameColumn = new TableColumn<>();
		nameColumn.getStyleClass().add("textColPython");
		// A fresh read-only Text is built from the parameter name each time a cell asks for its
		// value.
		nameColumn.setCellValueFactory(cellData -> {
			return new SimpleObjectProperty<>(new Text(cellData.getValue().getName()));
		});
		paramListView.getColumns().add(nameColumn);

		TableColumn<PythonParameterEditor, ComboBox<PythonParamType>> paramTypeColumn = new TableColumnNodeItem<>(PythonParameterEditor::getTypeField);
		paramTypeColumn.getStyleClass().add("dataSelectCol");

		paramListView.getColumns().add(paramTypeColumn);

		TableColumn<PythonParameterEditor, Group> valueColumn = new TableColumnNodeItem<>(PythonParameterEditor::getValueContainer);
		valueColumn.getStyleClass().add("parameterValueCol");
		paramListView.getColumns().add(valueColumn);

		// Display only: fromString returns null, which holds as long as the combo stays
		// non-editable, as it is by default.
		functionNameField.setConverter(new StringConverter<>() {

			@Override
			public String toString(PythonFunction object) {
				if(object == null)
					return null;
				return object.getName();
			}

			@Override
			public PythonFunction fromString(String string) {
				return null;
			}
		});

		// Every selection change, including the reset to null in refreshFunctionNames, discards
		// the current rows and rebuilds them from the function's declared parameters.
		functionNameField.valueProperty().addListener((observable, oldValue, newValue) -> {
			refreshParameters();
		});

		if(deactivatable) {
			CheckBox titleCb = new CheckBox(title);

			BooleanProperty selected = titleCb.selectedProperty();
			BooleanBinding notSelected = selected.not();

			// These properties are bound, so calling setDisable, setManaged or setVisible on the
			// combo or table directly would throw; unticking hides them and removes them from
			// layout.
			functionNameField.disableProperty().bind(notSelected);
			functionNameField.managedProperty().bind(selected);
			functionNameField.visibleProperty().bind(selected);

			paramListView.disableProperty().bind(notSelected);
			paramListView.managedProperty().bind(selected);
			paramListView.visibleProperty().bind(selected);

			titleNode = titleCb;
		}
		else {
			// With a plain Text title, setUsed has no effect and isUsed always returns true.
			titleNode = new Text(title);
		}

		titleNode.getStyleClass().add("subtitle");

		HBox header = new HBox(titleNode, functionNameField);
		header.getStyleClass().add("paramHbox");

		super.getChildren().addAll(header, paramListView);

		// Fills the combo from the current path; updateView then sizes the table for its empty
		// state.
		refreshFunctionNames();
		updateView();
	}

	private void refreshParameters() {
		paramListView.getItems().clear();

		if(functionNameField.getValue() != null) {
			for (PythonParameter param : functionNameField.getValue().getParameters()) {
				paramListView.getItems().add(new PythonParameterEditor(param));
			}
		}

		updateView();
	}

	/**
	 * The selection is always cleared after reloading, so callers must restore it with
	 * setFunctionName afterwards.
	 */
	public void refreshFunctionNames() {
		functionNameField.getItems().setAll(PythonFunctionExtractor.extractFunctions(pythonScriptPath.get()));
		functionNameField.setValue(null);
	}

	public void updateView() {
		// Table height follows the number of rows
		paramListView.setFixedCellSize(50.d);
		// Height is live: with 3 rows it is 50 * (3 + 1.3) = 215 px, and with no rows 65 px, which
		// leaves room for the placeholder.
		paramListView.prefHeightProperty().bind(paramListView.fixedCellSizeProperty().multiply(Bindings.size(paramListView.getItems()).add(1.3)));

		// Pinning min and max to pref keeps the table at exactly that height, so it never scrolls
		// or stretches.
		paramListView.minHeightProperty().bind(paramListView.prefHeightProperty());
		paramListView.maxHeightProperty().bind(paramListView.prefHeightProperty());
	}

	/**
	 * Searches the current items by name; with duplicate names the last match wins, and a null or
	 * unknown name selects nothing, which empties the table.
	 */
	public void setFunctionName(String functionName) {
		PythonFunction newFct = null;

		for(PythonFunction fct : functionNameField.getItems()) {
			if(fct.getName().equals(functionName))
				newFct = fct;
		}

		functionNameField.setValue(newFct);
		updateView();
	}

	public String getFunctionName() {
		return functionNameField.getValue() != null ? functionNameField.getValue().getName() : null;
	}

	/**
	 * Replaces the rows without touching the combo, so the rows can differ from the selected
	 * function's declared parameters.
	 */
	public void setParameters(List<PythonParameter> parameters) {
		paramListView.getItems().setAll(parameters.stream().map(PythonParameterEditor::new).toList());
	}

	public List<PythonParameter> getParameters() {
		return paramListView.getItems().stream().map(e -> e.getPythonParameter()).toList();
	}

	public PythonFunction getPythonFunction() {
		// The last two constructor arguments are always passed as null here.
		return new PythonFunction(getFunctionName(), getParameters(), null, null);
	}

	/**
	 * Order matters: setting the name fires refreshParameters, which resets rows to defaults, so
	 * setParameters must come second to put the stored values back.
	 */
	public void setPythonFunction(PythonFunction function) {
		if(function != null) {
			setFunctionName(function.getName());
			setParameters(function.getParameters());
		}
		else {
			setFunctionName(null);
			setParameters(Collections.emptyList());
		}
	}

	public void setUsed(boolean used) {
		if(titleNode instanceof CheckBox cb)
			cb.setSelected(used);
	}

	public boolean isUsed() {
		if(titleNode instanceof CheckBox cb)
			return cb.isSelected();
		else return true;
	}
}
