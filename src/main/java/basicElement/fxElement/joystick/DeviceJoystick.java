/*
 * Adds a step input to the joystick's extra column: a label and a NumberField in an HBox placed
 * after the base layout. The two shorter constructors default the step to 1 and pass no unit.
 * Subclasses read the field through getStep when a press happens, so each move uses the value
 * shown at that moment.
 */
package basicElement.fxElement.joystick;

import basicElement.displaySettings.LengthUnitUtils;
import basicElement.fxElement.NumberField;
import basicElement.unit.UnitConverter;

import com.inscoper.utils.fx.i18n.I18N;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/** This type of {@link Joystick} adds a step value
 * <br> It contains : 
 * <ul>
 *  <li> The center point
 * 	<li>A step {@link NumberField}
 * </ul>
 */
public class DeviceJoystick extends Joystick {

	static final double TRIANGLE_LENGHT = 16;
	static final double TRIANGLE_BASE = 14;

	static final int DEFAULT_STEP = 1;
	
	private NumberField step ;
	
	private HBox stepBox ;
	
	public DeviceJoystick(int dimensionNb) { this(dimensionNb, 1d, null) ; }
	
	public DeviceJoystick(int dimensionNb, double initialStep) { this(dimensionNb, initialStep, null) ; }
	
	public DeviceJoystick(int dimensionNb, double initialStep, ObjectProperty<UnitConverter> unit) {
		super(dimensionNb);
		
		grid.getStyleClass().add("gridBtn");
		
		step = new NumberField(initialStep, unit);
		
		Label label = new Label() ;
		// Without a unit the label text is set once; with one it is bound, so it follows later
		// changes of the unit property.
		if (unit == null) label.setText(I18N.get(762)) ;
		else {
			LengthUnitUtils.bindUnit(unit, 
					I18N.createStringBinding(762), 
					label.textProperty());
		}
		stepBox = new HBox(label, step);
		stepBox.getStyleClass().add("stepBox");
		extraBox.getChildren().add(stepBox) ;
	}

	public double getStep() { return step.getValue() ; }
	public NumberField getStepNumberField() { return step ; }
	protected final void setStep(double step) { this.step.setValue(step); }
	
	/** Clear the listeners if any */
	public void clear() {
		step.clearListeners();
	}
}
