package basicElement.device;

/**
 * Local value = value represented in inscoper application (units, string value)
 * Driver value = value represented in python driver, API (units, string value)
 */
public interface DeviceDriverValueConverter {
	/**
	 * Returns values unchanged in both directions; used when a device has no converter.
	 */
	public static DeviceDriverValueConverter IDENTITY = new DeviceDriverValueConverter() {
		
		@Override
		public Object convertLocalToDriver(Object localValue) {
			return localValue;
		}
		
		@Override
		public Object convertDriverToLocal(Object driverValue) {
			return driverValue;
		}
	};
	
	/**
	 * Convert driver value to local value
	 * @param driverValue to convert
	 * @return local value
	 */
	Object convertDriverToLocal(Object driverValue); 
	
	/**
	 * Convert local value to driver value
	 * @param localValue to convert
	 * @return driver value
	 */
	Object convertLocalToDriver(Object localValue);
}
