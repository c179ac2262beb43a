/*
 * Edits a channel reference by name. The combo box lists the channels manager's preset channels
 * and shows each one by its name. getValue and setValue exchange plain name strings with callers
 * rather than channel objects.
 */
package basicElement.fxElement.valueEditor;

import basicElement.mda.summary.PresetChannel;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

import main.application.Resources;

public class ValueEditorChannel implements ValueEditor {
	
	/**
	 * The manager's list itself becomes the items list, so the choices follow that list rather
	 * than a snapshot taken here.
	 */
	private ComboBox<PresetChannel> cb = new ComboBox<>(Resources.getChannelsManager().getElemsReadOnly());
	
	public ValueEditorChannel() {
		cb.setConverter(new StringConverter<PresetChannel>() {

			@Override
			public String toString(PresetChannel object) {
				return object == null ? "" : object.getName();
			}

			@Override
			public PresetChannel fromString(String string) {
				return null;
			}
		});
	}
	
	@Override
	public Node getNode() {
		return this.cb;
	}

	@Override
	public Object getValue() {
		var selected = cb.getValue();
		return selected != null ? selected.getName() : null;
	}
	
	@Override
	public void setValue(Object value) {
		if(value == null) {
			this.cb.setValue(null);
			return;
		}

		var nameToFind = value.toString();
		// Matching ignores case and stops at the first hit; a name with no match leaves the
		// current selection unchanged.
		for(var ch : this.cb.getItems()) {
			if(ch.getName().equalsIgnoreCase(nameToFind)) {
				this.cb.setValue(ch);
				return;
			}
		}
	}
}
