/*
 * Joystick bound to a stage: presses go through a JoystickStageDeviceConsumer, the X and Y
 * position fields sit at the top of the extra column, and the step field is kept matched with the
 * axes in both directions. The changing flag breaks the loop in which a field edit sets an axis
 * user step, the axis reports a specification change, and the field would then be set again.
 */
package basicElement.fxElement.joystick;

import basicElement.device.NumberDevice;
import basicElement.device.Stage;
import basicElement.fxElement.deviceField.GenericDeviceNumberField;
import basicElement.unit.UnitConverter;

import javafx.beans.property.ObjectProperty;

import view.displaySettings.OtherSettings;

	/** Manage a stage <br>
	 * A {@link XYJoystick} that is synchronised with the step value of the {@link Stage} and displays the position of its axes
	 */
	public class StageJoystick extends XYJoystick {

		private GenericDeviceNumberField<?> xField ;
		private GenericDeviceNumberField<?> yField ;
		
		private boolean changing = false ;
		
		public StageJoystick(Stage stage) {
			// The initial step comes from the X axis, or is 1 when the stage has none.
			super(stage.getXAxis()!=null ? stage.getXAxis().getStep() : 1, OtherSettings.distanceUnitProperty());
			setFactorUpdateConsumer(new JoystickStageDeviceConsumer(stage)) ;
			setCenterLabel(stage.getJoystickName()) ;
			
			if (stage.getXAxis()!=null) {
				xField = stage.getXAxis().createSimpleField() ;
				xField.synchronizeWithDevice();
				ObjectProperty<UnitConverter> xUnit = stage.getXAxis().getUnitProperty() ;
				if (xUnit!=null) xField.converterProperty().bind(xUnit);
				xField.setDeviceArrowVisibility(false);

				addExtraNode(0,xField.getLabelAndFieldNode()) ;
			}

			if (stage.getYAxis()!=null) {
				yField = stage.getYAxis().createSimpleField() ;
				yField.synchronizeWithDevice();
				ObjectProperty<UnitConverter> yUnit = stage.getYAxis().getUnitProperty() ;
				if (yUnit!=null) yField.converterProperty().bind(yUnit);
				yField.setDeviceArrowVisibility(false);
				addExtraNode(1,yField.getLabelAndFieldNode()) ;
			}

			// The same step value is written to both axes.
			getStepNumberField().valueProperty().addListener((obs, oldValue, newValue) -> {
				if (!changing && newValue != null) {
					changing = true ;
					NumberDevice xAxis = stage.getXAxis() ;
					if (xAxis != null) {
						xAxis.setUserStep(newValue.doubleValue()) ;
					}
					NumberDevice yAxis = stage.getYAxis() ;
					if (yAxis != null) {
						yAxis.setUserStep(newValue.doubleValue()) ;
					}
					changing = false ;
				}
			});

			if (stage.getXAxis()!=null) {
				stage.getXAxis().addSpecificationListener(() -> {
					if (!changing) {
						changing = true ;
						// Because changing is set here, the field listener skips this value, so a
						// new X step is never passed on to the Y axis.
						getStepNumberField().setValue(stage.getXAxis().getStep());
						changing = false ;
					}
				});
			}
		}

		@Override
		public void clear() {
			// Stops the device synchronization of the position fields that exist.
			if (xField!=null) xField.clearSynchronization();;
			if (yField!=null) yField.clearSynchronization();;
		}
	}
