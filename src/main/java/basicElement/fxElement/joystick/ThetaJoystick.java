/*
 * One-dimensional rotation joystick: a button sits on each side of a name label, and each press
 * calls update with plus or minus the current step. The device constructor adds a synchronized
 * position field and a JoystickNumberDeviceConsumer, so a press adds the step to the device's
 * value. The other constructors leave the update consumer unset until setFactorUpdateConsumer is
 * called.
 */
package basicElement.fxElement.joystick;

import basicElement.device.NumberDevice;
import basicElement.fxElement.deviceField.GenericDeviceNumberField;
import basicElement.unit.UnitConverter;

import com.inscoper.utils.fx.widgets.InscButton;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.HPos;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class ThetaJoystick extends DeviceJoystick {

	private static final String THETA_CHAR = "Θ" ;
	
	private GenericDeviceNumberField<?> deviceField ;
	
	public ThetaJoystick() { this(1d, null) ; }
	
	public ThetaJoystick(double initialStep) { this(initialStep, null) ; }
	
	public ThetaJoystick(double initialStep, ObjectProperty<UnitConverter> unit) { this(THETA_CHAR, initialStep, unit) ; }
	
	public ThetaJoystick(String name, double initialStep, ObjectProperty<UnitConverter> unit) {
		super(1, initialStep, unit);
		getStyleClass().add("thetaJoystickPane");

		FontIcon eastArrow = new FontIcon(Material.REDO) ;
		FontIcon westArrow = new FontIcon(Material.REDO) ;
		// Both icons are turned -90 degrees and the east one is mirrored vertically, so the two
		// arrows point in opposite directions.
		westArrow.setRotate(-90);
		eastArrow.setRotate(-90);
		eastArrow.setScaleY(-1);

		InscButton e = new InscButton(eastArrow);
		InscButton w = new InscButton(westArrow);
		e.setName("thetaJoystickRight") ;
		w.setName("thetaJoystickLeft") ;
		// The left button sends +step and the right one -step: with a step of 5, left passes 5.
		w.setOnAction(event -> update(getStep()));
		e.setOnAction(event -> update(-getStep()));
		
		grid.add(w, 0, 1);
		grid.add(e, 2, 1);

		Text label = new Text(name) ;
		GridPane.setHalignment(label, HPos.CENTER);
		grid.add(label, 1, 1) ;
		
		
	}
	
	public ThetaJoystick(NumberDevice device) {
		this(device.getStep(), null) ;
		deviceField = device.createDeviceField() ;
		deviceField.synchronizeWithDevice();
		addExtraNode(0, deviceField.getLabelAndFieldNode());
		setFactorUpdateConsumer(new JoystickNumberDeviceConsumer(device));
	}
	
	@Override
	public void clear() {
		if (deviceField!=null) deviceField.clearSynchronization();
	}
}
