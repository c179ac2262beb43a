/*
 * Translates string values between their displayed and driver forms through two maps built from
 * paired collections of equal size.
 */
package basicElement.device;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class DeviceDriverValueConverterMap implements DeviceDriverValueConverter{
	private final Map<String, String> localToDriver = new HashMap<>();
	private final Map<String, String> driverToLocal = new HashMap<>();	
	
	public DeviceDriverValueConverterMap(Collection<String> displayValues, Collection<String> realValues) {	
		Objects.requireNonNull(displayValues);
		Objects.requireNonNull(realValues);
		if(displayValues.size()!=realValues.size())
			throw new InvalidParameterException("Values and realValues sizes are different");
		Iterator<String> displayValIte = displayValues.iterator();
		Iterator<String> realValIte = realValues.iterator();
		while (displayValIte.hasNext() && realValIte.hasNext())  {
			String displayValue  = displayValIte.next();
			String realValue = realValIte.next();
			// Pairs are taken in iteration order, and a repeated value keeps the pairing seen
			// last.
			driverToLocal.put(realValue, displayValue);
			localToDriver.put(displayValue, realValue);
		}
	}

	@Override
	public String convertDriverToLocal(Object driverValue) {
		// A driver value with no mapping is returned as its own string.
		return driverValue != null ? driverToLocal.getOrDefault(driverValue.toString(), driverValue.toString()) : null;
	}

	@Override
	public String convertLocalToDriver(Object localValue) {
		// The lookup key is the value itself, so only strings can match; anything else falls back
		// to its string form, and null gives null unless null was a listed display value.
		return localToDriver.getOrDefault(localValue, localValue== null ? null :  localValue.toString());
	}

}
