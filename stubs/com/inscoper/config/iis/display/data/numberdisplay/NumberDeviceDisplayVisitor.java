// Stand-in for the configuration library's NumberDeviceDisplayVisitor (one method per number display).
package com.inscoper.config.iis.display.data.numberdisplay;

public interface NumberDeviceDisplayVisitor<T> {
	T visitJoystickTheta(NumberDeviceDisplayJoystickTheta display);

	T visitJoystickVertical(NumberDeviceDisplayJoystickVertical display);

	T visitPotentiometer(NumberDeviceDisplayPotentiometer display);

	T visitSliderHorizontal(NumberDeviceDisplaySliderHorizontal display);

	T visitNumberField(NumberDeviceDisplayNumberField display);

	T visitDefault();

	T visitSliderVertical(NumberDeviceDisplaySliderVertical display);
}
