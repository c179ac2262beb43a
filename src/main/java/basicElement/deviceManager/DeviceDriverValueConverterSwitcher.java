/*
 * Maps a boolean local state to one of two driver values and maps driver values back to true,
 * false or null.
 */
package basicElement.deviceManager;

import basicElement.device.DeviceDriverValueConverter;

import com.inscoper.utils.number.NumberComparator;

import java.util.Objects;

public class DeviceDriverValueConverterSwitcher implements DeviceDriverValueConverter {

    private Object openValue;
    private Object closeValue;
    
    public DeviceDriverValueConverterSwitcher(final Object openValue, final Object closeValue) {
        this.openValue=openValue;
        this.closeValue=closeValue;
    }
    
    /**
     * Numbers are compared by numeric value through NumberComparator, and other values by their
     * string form; for example, the string "1" matches the Integer 1. A null on either side never
     * matches.
     */
    private static final boolean equals(Object obj1, Object obj2) {
        if(obj1 instanceof Number && obj2 instanceof Number) {
            return NumberComparator.equals((Number)obj1, (Number)obj2);
        } else if(obj1!=null && obj2!=null) {
            return Objects.equals(obj1.toString(), obj2.toString());
        }
        return false;
    }
    
    @Override
    public Object convertDriverToLocal(final Object driverValue) {
        // The open value is tested first, so when a driver value matches both the open and the
        // close value, the result is true.
        if(equals(openValue, driverValue))
            return true;
       if(equals(closeValue, driverValue))
            return false;
       // A driver value that matches neither the open nor the close value becomes null.
       return null;
    }

    @Override
    public Object convertLocalToDriver(final Object localValue) {
        if(localValue instanceof Boolean) {
            if(((Boolean)localValue).booleanValue())
                return openValue;
            else
                return closeValue;
        } else {
            // A null or non-Boolean local value yields null instead of either driver value.
            return null;
        }
    }

}
