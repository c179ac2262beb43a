package basicElement.device;

/**
 * State device display type
 *
 */
public enum StateDeviceDisplayType {
	/**
	 * Three ways a state device's list of states can be presented.
	 */
	ComboBox, RadioButton, ToggleButton;
}
