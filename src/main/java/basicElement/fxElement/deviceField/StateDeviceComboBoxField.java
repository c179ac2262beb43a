/*
 * Shows a StateDevice's allowed values in a combo box. The items hold the raw driver strings, and
 * each is shown through the device's converter. The constructor fills the items, links value
 * changes to the project-modified flag and to valueListeners, and subscribes to specification
 * changes so the items are rebuilt when the device's values change. synchronizeWithDevice links
 * selection and device value in both directions, and the shared listener-disabled flag stops each
 * side from echoing the other's update. clearSynchronization undoes that link, and clear drops the
 * specification subscription.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.DeviceDriverValueConverter;
import basicElement.device.StateDevice;
import basicElement.project.CurrentProject;

import com.inscoper.utils.fx.widgets.InscComboBox;

import javafx.beans.InvalidationListener;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

import utils.Utilities;

/**
 * Shows the values of a StateDevice in a combo box.
 *
 */
public class StateDeviceComboBoxField extends DeviceField<StateDevice> {

	InscComboBox<String> cb = new InscComboBox<String>();

	/**
	 * This is registered as a specification listener in the constructor and removed in clear, so
	 * the same instance must be kept for the removal to match.
	 */
	private Runnable valuesListUpdater = () -> Utilities.runSafe(()->updateItems());
	

	public StateDeviceComboBoxField(StateDevice device) {
		super(device);

		// This runs before the value listeners below are attached, so selecting the device's value
		// here neither marks the project modified nor fires valueListeners.
		updateItems();

		cb.setName(device.toString());
		cb.valueProperty().addListener((obs, ov, nv) -> CurrentProject.setModified(true));
		cb.valueProperty().addListener((obs, ov, nv) -> valueListeners.run());
				
		// Cells show the converted value; the "NO" entry is disabled
		Callback<ListView<String>, ListCell<String>> callback = listView -> {
			ListCell<String> listCell = new ListCell<String>() {		
				@Override
				public void updateItem(String item, boolean empty) {				
					super.updateItem(item, empty);
					if (item != null) {
						setText(convertToDisplayValue(item));
						setDisable(NO_ELEMENT.equals(item));
					} else {
						setText(null);
						setDisable(false);
					}
				}
			};			
			listCell.setPrefHeight(42);
			return listCell;
		};
		
		cb.setCellFactory(callback);
		// The button cell comes from the same factory, so the closed combo box also shows the
		// converted text rather than the raw item.
		cb.setButtonCell(callback.call(null));
		
		// The value tooltip is added only when the device has no tooltip of its own and the
		// current value converts to non-null text; from then on it follows every value change.
		if(device.getToolTip() == null && convertToDisplayValue(cb.getValue()) != null) {
			Tooltip valueTooltip = new Tooltip(convertToDisplayValue(cb.getValue()));
			Tooltip.install(getFieldNodeImpl(), valueTooltip);
			valueListeners.add(() -> valueTooltip.setText(convertToDisplayValue(cb.getValue())));
		}
		
		
		// Binds the DevicesList to the ComboBox Items
		device.addSpecificationListener(valuesListUpdater);
		
		updateReadOnly();
	}

	
	/**
	 * Converts the given String value into a well readable String
	 * based on the DeviceDriverValueConverter of the underlying device.
	 * 
	 * @param item the item to convert. Usually an item of the values list.
	 * @return the converted value, or {@code null} if the converter gives none
	 */
	protected String convertToDisplayValue(String item) {
		// With a converter, a null conversion yields null rather than the raw item; without one,
		// the item is returned unchanged.
		DeviceDriverValueConverter converter = device.getConverter();
		String res = null;
		if (converter != null) {
			Object localVal = converter.convertDriverToLocal(item);
			if (localVal != null)
				res = localVal.toString();
		} else {
			res = item;
		}
		return res;
	}

	
	private void updateItems() {
		// set items only if they are different!
		if (!cb.getItems().equals(device.getValues())) {
			
			// The flag keeps fieldListener from writing to the device any intermediate selection
			// that setAll may produce, and finally restores the flag even if setAll throws.
			try {
				setListenerDisabled(true);
				cb.getItems().setAll(device.getValues());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				setListenerDisabled(false);					
			}
			// update based on device
			onDeviceValueChanged();
		}
	}
	
	
	@Override
	public Object getValue() {
		return cb.getValue();
	}

	@Override
	public String toString() {
		return cb.getValue();
	}

	@Override
	public javafx.scene.Node getFieldNodeImpl() {
		return cb;
	}

	@Override
	public void setValue(Object value) {
		String val = null;
		if(value != null)
			val = value.toString();
		
		// A value that is not among the items leaves the selection unchanged; non-null values are
		// compared by their toString form.
		if (cb.getItems().contains(val))
			cb.setValue(val);
	}
	
	private InvalidationListener fieldListener;
	private Runnable deviceListener;
	
	@Override
	public void synchronizeWithDevice() {
		super.synchronizeWithDevice();
		
		// Field-to-device direction. For example, the user picks an item, the flag is set,
		// device.setValue fires deviceListener, and onDeviceValueChanged sees the flag and leaves
		// the combo box alone.
		fieldListener = obs -> {
			if(!isListenerDisabled()) {
				setListenerDisabled(true);
				try {
					device.setValue(cb.getValue());
				} catch(Exception e) {
					e.printStackTrace();
				}
				setListenerDisabled(false);
			}
		};
		deviceListener = () -> Utilities.runSafe(() -> onDeviceValueChanged());
				
		cb.valueProperty().addListener(fieldListener);
		device.addValueListener(deviceListener);
	}
	
	private void onDeviceValueChanged() {
		if(!isListenerDisabled()) {
			setListenerDisabled(true);
			cb.setValue(device.getValue());
			setListenerDisabled(false);
		}
	}
	
	@Override
	public void clearSynchronization() {
		super.clearSynchronization();
		
		// The null checks cover a call made before synchronizeWithDevice has ever run.
		if(deviceListener != null)
			device.removeValueListener(deviceListener);
		if(fieldListener != null)
			cb.valueProperty().removeListener(fieldListener);
	}
	
	@Override
	public void clear() {
		super.clear();
		// Remove Binding
		device.removeSpecificationListener(valuesListUpdater);
	}

	
	static final String NO_ELEMENT = "NO";

}
