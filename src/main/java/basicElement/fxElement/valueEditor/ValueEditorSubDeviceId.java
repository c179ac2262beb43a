/*
 * Edits a sub-device id chosen from the ids currently available. It registers for device init and
 * close events so the choice list is rebuilt as devices change. getValue returns the selected id,
 * or null.
 */
package basicElement.fxElement.valueEditor;

import basicElement.device.AllDevices;
import basicElement.fxElement.ComboBoxSubDeviceId;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.consumer.ListenerList;

import javafx.scene.Node;

public class ValueEditorSubDeviceId implements ValueEditor{

	private ComboBoxSubDeviceId cb = new ComboBoxSubDeviceId();
	/**
	 * Kept in a field so one Runnable instance is wrapped by both listener registrations.
	 */
	private Runnable refreshListener = this::refreshCb;
	
	public ValueEditorSubDeviceId() {
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(new ListenerList.ListenerWeakReference<>(refreshListener));
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(new ListenerList.ListenerWeakReference<>(refreshListener));
		// Fills the list at once instead of waiting for the first device event.
		this.refreshCb();
	}
	
	private void refreshCb() {
		this.cb.getItems().setAll(AllDevices.getAllAvailableSubDeviceIds());
		// A previous selection that is no longer available is cleared instead of lingering after
		// its device closes.
		if(!this.cb.getItems().contains(this.cb.getValue())) {
			this.cb.setValue(null);
		}
	}
	
	@Override
	public void setValue(Object value) {
		if(value instanceof SubDeviceId id) {
			this.cb.setValue(id);
		}else {
			// Any value that is not a SubDeviceId, including null, clears the selection.
			this.cb.setValue(null);
		}
	}

	@Override
	public Object getValue() {
		return this.cb.getValue();
	}

	@Override
	public Node getNode() {
		return this.cb;
	}

}
