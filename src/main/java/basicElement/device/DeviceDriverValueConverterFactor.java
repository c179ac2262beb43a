/*
 * Scales numbers between driver and local units by a fixed factor, multiplying toward local and
 * dividing toward driver; with factor 1000, driver value 2 becomes 2000.0 locally, and any
 * non-number gives null.
 */
package basicElement.device;

public class DeviceDriverValueConverterFactor implements DeviceDriverValueConverter{
	private final double conversionFactor; 
	
	public DeviceDriverValueConverterFactor(double conversionFactor) {
		this.conversionFactor = conversionFactor;
	}
	
	@Override
	public Object convertDriverToLocal(Object driverValue) {
		if(driverValue instanceof Number n)
			return n.doubleValue() * conversionFactor;
		return null;
	}

	@Override
	public Object convertLocalToDriver(Object localValue) {
		if(localValue instanceof Number n)
			return n.doubleValue() / conversionFactor;
		return null;
	}
}
