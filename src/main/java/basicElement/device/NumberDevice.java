/*
 * Holds one numeric device setting within a min/max range and rounds incoming values to the driver
 * step before storing them. setValue sends input through convertValue, pushes the stored double to
 * the driver, and notifies value listeners only when the number actually changed. valueToJson and
 * valueFromJson scale by the conversion factor in opposite directions. createDeviceField
 * dispatches on the configured display type through NumberDeviceFieldVisitor and then binds the
 * field to the lazily built, cached unit property. updateSpecifications can later replace the
 * configured range and step with figures from the device manager.
 */
package basicElement.device;

import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.DeviceJoystickFactory;
import basicElement.fxElement.deviceField.GenericDeviceNumberField;
import basicElement.fxElement.deviceField.NumberDeviceField;
import basicElement.fxElement.deviceField.NumberDeviceWithJoystickField;
import basicElement.fxElement.deviceField.PotentiometerNumberField;
import basicElement.fxElement.deviceField.SliderNumberField;
import basicElement.mda.summary.PresetDevice;
import basicElement.unit.UnitConverter;
import basicElement.unit.UnitConverterChained;
import basicElement.unit.UnitConverterConversionFactor;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.NumberDeviceUnitType;
import com.inscoper.config.iis.display.data.NumberDeviceData;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplay;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayJoystick;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayJoystickTheta;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayJoystickVertical;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayNumberField;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayPotentiometer;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplaySliderHorizontal;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplaySliderVertical;
import com.inscoper.config.iis.display.data.numberdisplay.NumberDeviceDisplayVisitor;
import com.inscoper.utils.logger.Logger;
import com.inscoper.utils.number.parser.clamp.NumberClamp;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;

import org.json.JSONException;

import utils.MinMaxDouble;

import view.displaySettings.OtherSettings;

public class NumberDevice extends SetGetDevice {

    private NumberDeviceDisplay display;

    private String numberFormat;
    NumberDeviceUnitType unit;
    /**
     * min and max start at the full double range, so a device with no configured bounds clamps
     * nothing.
     */
    double min = -Double.MAX_VALUE;
    double max = Double.MAX_VALUE;
    double driverStep = 1;
    /**
     * Defaults to the smallest positive double, which is below any positive driver step, so
     * getStep returns driverStep until a larger user step is set.
     */
    double userStep = Double.MIN_VALUE;
    private double value;
    /**
     * Multiplier from the stored value to its JSON form; it also adds a unit converter when it
     * differs from 1.
     */
    private double conversionFactor;
    /**
     * Built on the first getUnitProperty call and reused afterwards, so listeners on the base unit
     * are attached only once.
     */
    private ObjectProperty<UnitConverter> cachedUnit;

    @SuppressWarnings("SameParameterValue")
    public NumberDevice(Hardware hardware, NumberDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager) {
        super(hardware, deviceData, shutterData, eventDispatcher, deviceManager);
        // Each bound and the step stay at their defaults when the device data leaves them null.
        if(deviceData.getMin() != null) {
            min = deviceData.getMin().doubleValue();
        }
        if(deviceData.getMax() != null) {
            max = deviceData.getMax().doubleValue();
        }
        if(deviceData.getStep() != null) {
            driverStep = deviceData.getStep().doubleValue();
        }
        this.numberFormat = deviceData.getNumberFormat();
        this.conversionFactor = deviceData.getConversionFactor();
        this.display = deviceData.getDeviceDisplay();
        this.unit = deviceData.getUnit();
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    /**
     * Returns the larger of the user and driver steps, so a user step can coarsen the increment
     * but never refine it below the driver's. Example: driver 0.5 and user 2 give 2, while driver
     * 0.5 and user 0.1 give 0.5.
     */
    public double getStep() {
        if(userStep > driverStep) {
            return userStep;
        }
        return driverStep;
    }

    public double getDriverStep() {
        return driverStep;
    }

    public void setDriverStep(double newDriverStep) {
        this.driverStep = newDriverStep;
    }

    public double getUserStep() {
        return userStep;
    }

    public void setUserStep(double newUserStep) {
        this.userStep = newUserStep;
        // Listeners are told the specification changed because getStep, and so getConstraint, may
        // now return a different value.
        runSpecificationListeners();
    }

    @Override
    public void setValue(Object value) {
        Logger.log(ELogLevel.LOG_DEBUG, "[" + this + "] NumberDevice.setValue(" + value + ")");
        Number newVal = convertValue(value);
        // Input that cannot be converted leaves the stored value unchanged and notifies no
        // listeners.
        if (newVal != null) {
            boolean changed = this.value != newVal.doubleValue();
            this.value = newVal.doubleValue();
            // The value reaches the driver even when it equals the stored one, so repeating a
            // value still sends it.
            commitValueToDriver();
            if(changed) {
                // this may trigger setValue again, we need to update value first
                runValueListeners();
            }
        }
    }

    @Override
    public Number convertValue(Object val) {
        if (val instanceof Number valNum) {
            double clampedVal = NumberClamp.clamp(valNum.doubleValue(), min, max);
            double stepEffective = driverStep;
            // A step of zero or less, or exactly Double.MIN_VALUE, skips rounding and returns the
            // clamped value as is.
            if (stepEffective > 0 && stepEffective != Double.MIN_VALUE) {
                return Math.round(clampedVal / stepEffective) * stepEffective;
            } else {
                return clampedVal;
            }
        } else if (val instanceof List && !((List) val).isEmpty()) {
            return convertValue(((List) val).get(0));
        } else if (val instanceof PresetDevice) {
            ChannelElement chanElem = ((PresetDevice) val).get(getIdentifier());
            if (chanElem != null) {
                return convertValue(chanElem.getValue());
            }
        } else if (val instanceof Boolean valBool) {
            // true is read as 1 and false as 0, and each is then clamped and rounded like any
            // number.
            return convertValue(valBool?1:0);
        } else if (val != null) {
            try {
                double valDouble = Double.parseDouble(val.toString());
                return convertValue(valDouble);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    public Object valueToJson(Object object) {
        // Example: with a conversion factor of 1000, a stored 2.5 is written to JSON as 2500.
        // Non-numeric objects pass through unscaled.
        if(object instanceof Number n) {
            object = n.doubleValue()*conversionFactor;
        }
        return super.valueToJson(object);
    }

    @Override
    public Object valueFromJson(Object object) throws JSONException {
        // This is the inverse of valueToJson, so with a factor of 1000, a JSON 2500 is read back
        // as 2.5.
        if(object instanceof Number n) {
            object = n.doubleValue()/conversionFactor;
        }
        return super.valueFromJson(object);
    }

    @Override
    public Double getValue() {
        return value;
    }

    @Override
    public Number getNumberValue() {
        return getValue();
    }

    @Override
    public GenericDeviceNumberField<?> createDeviceField() {
        // Fails early with the device identifier in the message, because the visitor dispatch
        // below needs a display type.
        if(display == null) {
            throw new NullPointerException(getIdentifier()+" has no display type");
        }
        GenericDeviceNumberField<NumberDevice> field    = display.visit(new NumberDeviceFieldVisitor());
        addUnit(field);
        // The value is set after the unit binding, so the field shows the current value through
        // the active converter.
        field.setValue(getValue());
        return field;
    }

    @Override
    public ObjectProperty<UnitConverter> getUnitProperty() {
        // With a factor of exactly 1, the shared base property itself is cached and returned, and
        // it may be null. Otherwise a private property holds a chain made of the base converter
        // (when present) followed by the factor converter.
        if(cachedUnit == null) {
            ObjectProperty<UnitConverter> baseUnit = getBaseUnit();
            if (conversionFactor != 1d) {
                    ObjectProperty<UnitConverter> unitProperty = new SimpleObjectProperty<>();
                    UnitConverterConversionFactor unitConverterConversionFactor = new UnitConverterConversionFactor(conversionFactor);
                    if(baseUnit != null) {
                        // Rebuilds the chain whenever the base unit changes, for example when the
                        // distance unit is switched in the settings, so the factor stays applied
                        // on top of the new unit.
                        baseUnit.addListener((observable, oldValue, newValue) -> {
                            List<UnitConverter> converters = new ArrayList<>();
                            if(newValue != null) {
                                converters.add(newValue);
                            }
                            converters.add(unitConverterConversionFactor);
                            unitProperty.set(new UnitConverterChained(converters));
                        });
                        // Seeds the chain with the current base unit, because the listener only
                        // fires on later changes.
                        List<UnitConverter> converters = new ArrayList<>();
                        if(baseUnit.get() != null) {
                            converters.add(baseUnit.get());
                        }
                        converters.add(unitConverterConversionFactor);
                        unitProperty.set(new UnitConverterChained(converters));
                    } else {
                        // With no base property, the factor converter alone is used, and it never
                        // changes afterwards.
                        unitProperty.set(unitConverterConversionFactor);
                    }
                    cachedUnit = unitProperty;
            } else {
                cachedUnit = baseUnit;
            }
        }
        return cachedUnit;
    }

    private ObjectProperty<UnitConverter> getBaseUnit() {
        // DISTANCE and TIME devices follow the unit properties in the display settings; any other
        // unit type falls back to a property looked up by this device's identifier.
        if(unit == NumberDeviceUnitType.DISTANCE) {
            return OtherSettings.distanceUnitProperty();
        } else if(unit == NumberDeviceUnitType.TIME) {
            return OtherSettings.timeUnitProperty();
        } else {
            return DeviceUtils.getUnitProperty(getIdentifier());
        }
    }

    @SuppressWarnings("SameParameterValue")
    private GenericDeviceNumberField<NumberDevice> createHorizontalSliderField(NumberDeviceDisplaySliderHorizontal sliderHorizontal) {
        SliderNumberField field    = new SliderNumberField(this, min, max, getStep(), numberFormat, sliderHorizontal.getSliderConverter(), Orientation.HORIZONTAL, sliderHorizontal.getSliderMarkDiscriminants(), sliderHorizontal.isSliderVisibleExportModeOnly());
        field.setSliderWidth(sliderHorizontal.getSliderLength());
        field.setSliderColor(sliderHorizontal.getSliderColor());
        // Horizontal sliders hide the step arrows; the vertical variant below leaves their
        // visibility untouched.
        field.setDeviceArrowVisibility(false);
        return field;
    }

    @SuppressWarnings("SameParameterValue")
    private GenericDeviceNumberField<NumberDevice> createVerticalSliderField(NumberDeviceDisplaySliderVertical sliderVertical) {
        SliderNumberField field    = new SliderNumberField(this, min, max, getStep(), numberFormat, sliderVertical.getSliderConverter(), Orientation.VERTICAL, sliderVertical.getSliderMarkDiscriminants(), sliderVertical.isSliderVisibleExportModeOnly());
        field.setSliderColor(sliderVertical.getSliderColor());
        field.setSliderWidth(sliderVertical.getSliderLength());
        return field;
    }

    @SuppressWarnings("SameParameterValue")
    private GenericDeviceNumberField<NumberDevice> createPotentiometerField(NumberDeviceDisplayPotentiometer potentiometer) {
        // The potentiometer reads its radius and angle length from two other number devices, found
        // by the ids given in its display settings.
        NumberDevice radiusPercentDevice = AllDevices.getDevice(NumberDevice.class, potentiometer.getRadiusPercentDeviceId());
        NumberDevice angleLengthDevice = AllDevices.getDevice(NumberDevice.class, potentiometer.getAngleLengthDeviceId());

        return new PotentiometerNumberField(this, min, max, getStep(), numberFormat, radiusPercentDevice, angleLengthDevice);

    }

    private void addUnit(GenericDeviceNumberField<NumberDevice> field) {
        ObjectProperty<UnitConverter> unitProperty = getUnitProperty();
        // When no unit property exists, the field keeps its own default converter.
        if(unitProperty != null) {
            field.converterProperty().bind(unitProperty);
        }
    }

    @Override
    public NumberDeviceField createSimpleField() {
        return createNumberField(null);
    }

    public NumberDeviceField createNumberField(NumberDeviceDisplayNumberField numberField) {
        NumberDeviceField simpleField = new NumberDeviceField(this, min, max, getStep(), numberFormat);
        // A null display config, as passed by createSimpleField, hides the step arrows.
        simpleField.setDeviceArrowVisibility(numberField != null && numberField.isStepArrowVisible());
        simpleField.setValue(getValue());
        addUnit(simpleField);
        return simpleField;
    }

    public NumberDeviceWithJoystickField createVerticalJoystickField(NumberDeviceDisplayJoystickVertical joystickVertical) {
        // Joystick fields receive the unit property directly in their constructor, and
        // createDeviceField binds it again afterwards.
        return new NumberDeviceWithJoystickField(this, min, max, getStep(), numberFormat, getUnitProperty(), DeviceJoystickFactory.VERTICAL_JOYSTICK_FACTORY, joystickVertical.getJoystickName());
    }

    private GenericDeviceNumberField<NumberDevice> createThetaSliderField(NumberDeviceDisplayJoystickTheta joystickTheta) {
        return new NumberDeviceWithJoystickField(this, min, max, getStep(), numberFormat, getUnitProperty(), DeviceJoystickFactory.THETA_JOYSTICK_FACTORY, joystickTheta.getJoystickName());

    }

    @Override
    public boolean isValueValid(Object value) {
        if (value instanceof Number valNum) {
            double doubleValue = valNum.doubleValue();
            return doubleValue <= max && doubleValue >= min;
        }
        return false;
    }

    @Override
    public void updateSpecifications() throws InscoperDeviceException {
        SubDeviceId identifier = getIdentifier();
        DeviceManager updater = getDeviceManager();
        // Devices built without a device manager keep their configured range and step.
        if (updater != null) {
            MinMaxDouble minMax = updater.getMinMax(identifier);
            // A null range from the manager keeps the current bounds, and a non-finite step such
            // as NaN keeps the current driverStep.
            if (minMax != null) {
                min = minMax.getMin();
                max = minMax.getMax();
            }
            double newStep = updater.getStep(identifier);
            if(Double.isFinite(newStep)) {
                driverStep = newStep;
            }
        }
        super.updateSpecifications();
    }

    @Override
    public DeviceConstraint getConstraint() {
        // Uses getStep, so the constraint reflects a user step larger than the driver step.
        return new DeviceConstraint(min, max, getStep());
    }

    public String getJoystickName() {
        // Joystick displays name their own joystick; every other display falls back to the device
        // name.
        if(display instanceof NumberDeviceDisplayJoystick joystickDisplay) {
            return joystickDisplay.getJoystickName();
        } else {
            return getName();
        }
    }

    public double getConversionFactor() {
        return conversionFactor;
    }

    /**
     * Maps each display variant to its field factory. visitDefault produces the same plain field
     * as createSimpleField.
     */
    private final class NumberDeviceFieldVisitor implements NumberDeviceDisplayVisitor<GenericDeviceNumberField<NumberDevice>> {
        @Override
        public GenericDeviceNumberField<NumberDevice> visitJoystickTheta(NumberDeviceDisplayJoystickTheta joystickTheta) {
            return createThetaSliderField(joystickTheta);
        }

        @Override
        public GenericDeviceNumberField<NumberDevice> visitJoystickVertical(NumberDeviceDisplayJoystickVertical joystickVertical) {
            return createVerticalJoystickField(joystickVertical);
        }

        @Override
        public GenericDeviceNumberField<NumberDevice> visitPotentiometer(NumberDeviceDisplayPotentiometer potentiometer) {
            return createPotentiometerField(potentiometer);
        }

        @Override
        public GenericDeviceNumberField<NumberDevice> visitSliderHorizontal(NumberDeviceDisplaySliderHorizontal sliderHorizontal) {
            return createHorizontalSliderField(sliderHorizontal);
        }

        @Override
        public GenericDeviceNumberField<NumberDevice> visitNumberField(NumberDeviceDisplayNumberField value) {
            return createNumberField(value);
        }

        @Override
        public GenericDeviceNumberField<NumberDevice> visitDefault() {
            return createSimpleField();
        }

        @Override
        public GenericDeviceNumberField<NumberDevice> visitSliderVertical(NumberDeviceDisplaySliderVertical sliderVertical) {
            return createVerticalSliderField(sliderVertical);
        }
    }

}
