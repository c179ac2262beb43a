/*
 * Base for widgets that edit one device's value: a subclass supplies the editing node, and this
 * class wraps it in a row with a "used" check box or a name label, and keeps the node disabled
 * while the field is unused or read-only. readOnly is recomputed from the device's writability,
 * the device's disabled state and a local disable flag whenever used or the device specification
 * changes. Used and value listeners are kept in separate lists. synchronizeWithDevice copies the
 * device value in with listenerDisabled raised so subclasses can skip writing it back, and clear
 * detaches the specification listener.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.SetGetDevice;
import basicElement.displaySettings.LengthUnitUtils;

import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.consumer.RunnableList;
import com.inscoper.utils.fx.widgets.InscCheckBox;

import controller.HeaderCtrl;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

import main.application.ResourcesImagesIIS;

import utils.Utilities;

public abstract class DeviceField<T extends SetGetDevice> {

	protected BooleanProperty used;
	protected BooleanProperty readOnly;
	private boolean disable;
	T device;

	/**
	 * Raised while the field is being filled from the device; subclasses test it so that change is
	 * not written back to the device.
	 */
	private boolean listenerDisabled;
	private Runnable readOnlyUpdater;
	
	protected final RunnableList usedListeners;
	protected final RunnableList valueListeners;
	
	private boolean usedCheckBoxShown;

	public DeviceField(T device) {
		this.used = new SimpleBooleanProperty(true);
		this.readOnly = new SimpleBooleanProperty(false);
		this.disable = false;
		this.listenerDisabled = false;
		this.usedListeners = new RunnableList();
		this.valueListeners = new RunnableList();
		this.usedCheckBoxShown = true;
		// Kept in a field so clear can remove this exact Runnable from the device's specification
		// listeners.
		this.readOnlyUpdater = () -> Utilities.runSafe(() -> updateReadOnly());
		
		this.device = device;
		used.set(true);
		// Toggling used recomputes readOnly first, then notifies the used listeners.
		used.addListener((obs,o,n) -> {
			updateReadOnly();
			usedListeners.run();
		});
		
		device.addSpecificationListener(readOnlyUpdater);
	}

	/**
	 * Has no effect while the subclass returns no field node; calling getFieldNode here also
	 * rebinds that node's disable property.
	 */
	protected void updateReadOnly() {
		Node fieldNode = getFieldNode();
		if(fieldNode != null) {
			// Example: a writable, enabled device with disable false gives readOnly false; any one
			// of the three conditions makes it true.
			readOnly.set(!device.isWritable() || device.isDisabled() || disable);
		}
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
		updateReadOnly();
	}

	/**
	 * Returns a Node with checkbox to enable/disable usage, of the device,  then the device name and then the
	 * element to modify the device value
	 */
	public final Node getLabelAndFieldNode() {
		HBox node = new HBox();
		node.getStyleClass().add("deviceField");
		Node field = getFieldNode();
		// A device with no field node gives an empty, unmanaged row, so it takes no space in a
		// layout.
		node.setManaged(field != null);
		if(field != null) {
			Node text = null;
			StringProperty nameProp = null;
			String name = null;
			// The check box appears only for devices visible in channels when it hasn't been
			// turned off; its text is the name, or null when the name is blank.
			if(device.isVisibleInChannels() && usedCheckBoxShown) {
				name = isLabelDisplayed() ? device.getName() : null;
				text = new InscCheckBox(name);
				nameProp = ((CheckBox) text).textProperty();
				((CheckBox) text).selectedProperty().bindBidirectional(used);
				if(isLabelDisplayed())
					text.getStyleClass().add("name-checkbox");
			} else if(isLabelDisplayed()) {
				name = device.getName();
				text  = new Label(device.getName());
				nameProp = ((Label) text).textProperty();
				// With no check box there is no way to turn used back on, so an unbound used is
				// forced to true.
				if(!used.isBound())
					used.set(true);
				text.getStyleClass().add("name-label");
			}
			if(name != null && nameProp != null) {
				// Binds the label text to the name plus the device's unit, so unit changes update
				// the label.
				LengthUnitUtils.bindUnit(device.getUnitProperty(), name, nameProp);
			}
			if(text != null) {
				if(device.getToolTip() != null && !device.getToolTip().trim().isEmpty()) {
					Tooltip.install(text, new Tooltip(device.getToolTip().trim()));
					text.setCursor(ResourcesImagesIIS.HELP_CURSOR);
				}
				node.getChildren().add(text);
			}

			node.getChildren().add(field);
			node.getStyleClass().add("fieldContainer");
			if(getAdditionalStyleClass() != null)
				node.getStyleClass().add(getAdditionalStyleClass());
			// Expert-mode rows are managed and visible only while the header's expert mode
			// property is true.
			if(device.isExpertMode()) {
				node.managedProperty().bind(HeaderCtrl.expertModeProperty());
				node.visibleProperty().bind(node.managedProperty());
			}
			if(!device.isWritable()) {
				node.setDisable(false);
			}
		}

		return node;
	}

	public String getDeviceName() {
		return device.getName();
	}

	protected boolean isLabelDisplayed() {
		return device.getName() != null && !device.getName().trim().isEmpty();
	}

	protected String getAdditionalStyleClass() {
		return null;
	}

	public boolean isUsed() {
		return used.get();
	}

	public void setUsed(boolean isUsed) {
		// Ignored while used is bound, since setting a bound property throws.
		if(!used.isBound())
			this.used.set(isUsed);
	}

	public BooleanProperty usedProperty() {
		return used;
	}

	public abstract Object getValue();
	public abstract void setValue(Object value);

	/**
	 * get the element to modify the value of the device. Null if no such element.
	 */
	public final Node getFieldNode() {
		Node node = getFieldNodeImpl();
		if(node != null)
			node.disableProperty().bind(used.not().or(readOnly));
		return node;
	}
	public abstract Node getFieldNodeImpl();

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}

	public void synchronizeWithDevice() {
		// The flag stays raised during setValue so listeners in subclasses can tell this change
		// came from the device.
		setListenerDisabled(true);
		setValue(device.getValue());
		setListenerDisabled(false);
	}

	protected void clearSynchronization() {

	}

	public void clear() {
		clearSynchronization();
		// Removes the same Runnable that the constructor registered; subclasses release their own
		// listeners in clearSynchronization.
		device.removeSpecificationListener(readOnlyUpdater);
		usedListeners.clear();
	}

	public T getDevice() {
		return device;
	}

	public final ChannelElement getChannelElement() {
		// Builds a snapshot of the device identifier, the field's current value and the used
		// state.
		return new ChannelElement(device.getIdentifier(), getValue(), isUsed());
	}
	
	/**
	 * Registers the same Runnable for both used and value changes; removeListener undoes both.
	 */
	public final void addListener(Runnable r) {
		addUsedListener(r);
		addValueListener(r);
	}
	
	public final void addUsedListener(Runnable r) {
		usedListeners.add(r);
	}
	
	public final void addValueListener(Runnable r) {
		valueListeners.add(r);
	}
	
	public final void removeListener(Runnable r) {
		removeUsedListener(r);
		removeValueListener(r);
	}
	
	public final void removeUsedListener(Runnable r) {
		usedListeners.remove(r);
	}
	
	public final void removeValueListener(Runnable r) {
		valueListeners.remove(r);
	}

	protected  boolean isListenerDisabled() {
		return listenerDisabled;
	}

	protected void setListenerDisabled(boolean disabled) {
		this.listenerDisabled = disabled;
	}

	public void setUsedCheckBoxShown(boolean usedCheckBoxShown) {
		this.usedCheckBoxShown = usedCheckBoxShown;
	}
}
