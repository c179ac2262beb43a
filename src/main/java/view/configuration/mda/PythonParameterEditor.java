/*
 * Wraps one PythonParameter as a table row: a type combo listing every PythonParamType and a Group
 * holding the value editor for the chosen type. Changing the type replaces the editor with a new
 * one seeded with the parameter's default value, so values entered under the previous type are
 * lost. getPythonParameter builds a new parameter from the original name, editability and options
 * plus the current type and editor value.
 */
package view.configuration.mda;

import basicElement.fxElement.valueEditor.ValueEditor;
import basicElement.fxElement.valueEditor.ValueEditorBool;
import basicElement.fxElement.valueEditor.ValueEditorChannel;
import basicElement.fxElement.valueEditor.ValueEditorCheckCombo;
import basicElement.fxElement.valueEditor.ValueEditorCombo;
import basicElement.fxElement.valueEditor.ValueEditorDouble;
import basicElement.fxElement.valueEditor.ValueEditorInteger;
import basicElement.fxElement.valueEditor.ValueEditorPath;
import basicElement.fxElement.valueEditor.ValueEditorString;
import basicElement.fxElement.valueEditor.ValueEditorSubDeviceId;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Region;

import utils.python.PythonParamType;
import utils.python.PythonParameter;

public class PythonParameterEditor {

	private ComboBox<PythonParamType> typeField;
	private ValueEditor valueField;
	private PythonParameter baseParam;
	private Group valueContainer;

	public PythonParameterEditor(PythonParameter param) {
		this.baseParam = param;
		this.typeField = new ComboBox<>();
		this.typeField.getItems().addAll(PythonParamType.values());
		// The Group stays the same node inside the table cell while its single child is swapped on
		// each type change.
		this.valueContainer = new Group();

		typeField.valueProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue == null) valueField = null;
			else {
				switch (newValue) {
					case FLOAT -> valueField = new ValueEditorDouble();
					case INT -> valueField = new ValueEditorInteger();
					case STR -> valueField = new ValueEditorString();
					case BOOL -> valueField = new ValueEditorBool();
					case SUBDEVICEID -> valueField = new ValueEditorSubDeviceId();
					case PATH -> valueField = new ValueEditorPath();
					// Both enumeration types draw their choices from the original parameter's
					// options.
					case ENUMERATE -> valueField = new ValueEditorCombo(baseParam.getOptions());
					case LIST_ENUMERATE -> valueField = new ValueEditorCheckCombo(baseParam.getOptions());
					case CHANNEL -> valueField = new ValueEditorChannel();
					default -> valueField = null;
				}
			}

			valueContainer.getChildren().clear();
			if(valueField != null) {
				// Always seeds with the default value, never with the previous editor's value.
				valueField.setValue(param.getDefaultValue());
				valueContainer.getChildren().add(valueField.getNode());
			}
		});

		// Setting the type fires the listener and builds the first editor; if the parameter's type
		// is null, the value does not change, so no editor is built.
		typeField.setValue(param.getType());
	}

	public String getName() {
		return baseParam.getName();
	}

	public ComboBox<PythonParamType> getTypeField() {
		return typeField;
	}

	public Group getValueContainer() {
		return valueContainer;
	}

	public PythonParameter getPythonParameter() {
		// The value is null when no editor exists, for a null type or one without an editor.
		return new PythonParameter(baseParam.getName(), typeField.getValue(), valueField == null ? null : valueField.getValue(), baseParam.isEditable(), baseParam.getOptions());
	}

	/**
	 * Requires a built editor, since valueField is null otherwise; Region nodes are widened so
	 * they can fill their cell.
	 */
	public Node getValueNode() {
		Node n = valueField.getNode();
		if(n instanceof Region r)
			r.setMaxWidth(Double.MAX_VALUE);
		return n;
	}
}
