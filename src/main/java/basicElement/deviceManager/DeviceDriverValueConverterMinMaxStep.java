/*
 * Prepares numeric local values for the driver by clamping them into [min, max] and rounding them
 * to the nearest multiple of step. Values read from the driver are returned unchanged.
 */
package basicElement.deviceManager;

import basicElement.device.DeviceDriverValueConverter;

import com.inscoper.utils.number.parser.clamp.NumberClamp;

public class DeviceDriverValueConverterMinMaxStep implements DeviceDriverValueConverter {

    private final double min;
    private final double max;
    private final double step;

    public DeviceDriverValueConverterMinMaxStep(Number min, Number max, Number step) {
        // A missing min or max leaves that side open (±Double.MAX_VALUE), and a missing step
        // defaults to 1.
        this.min=min!=null?min.doubleValue():-Double.MAX_VALUE;
        this.max=max!=null?max.doubleValue():Double.MAX_VALUE;
        this.step=step!=null?step.doubleValue():1;
    }

    @Override
    public Object convertDriverToLocal(Object driverValue) {
        return driverValue;
    }

    @Override
    public Object convertLocalToDriver(Object localValue) {
        if(localValue instanceof Number) {
            double value=((Number)localValue).doubleValue();
            double clampedVal=NumberClamp.clamp(value, min, max);
            // Example with min 0, max 10, step 0.5: 3.3 stays 3.3, 3.3/0.5 = 6.6 rounds to 7,
            // giving 3.5; 12 clamps to 10 and gives 10.0. The result is always a Double.
            return Math.round(clampedVal/step)*step;
        }
        // Values that are not numbers go to the driver unchanged.
        return localValue;
    }

}
